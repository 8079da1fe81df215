/*
 * Base for contributors that keep a KubernetesApiModel and whose lifetime follows a parent
 * Disposable.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.KubernetesCheckedDisposable
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

abstract class KubernetesServiceViewContributorBase<T>(internal val apiModel: KubernetesApiModel, parentDisposable: Disposable)
  : KubernetesCheckedDisposable(), ServiceViewContributor<T> {
  init {
    // Registration happens at construction, so disposing the parent also disposes every subclass
    // instance.
    Disposer.register(parentDisposable, this)
  }
}
