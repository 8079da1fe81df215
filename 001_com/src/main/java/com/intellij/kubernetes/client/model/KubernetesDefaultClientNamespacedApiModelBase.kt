/*
 * Provides a base for namespaced API models that ties each instance's lifetime to a parent
 * Disposable.
 */
package com.intellij.kubernetes.client.model

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

abstract class KubernetesDefaultClientNamespacedApiModelBase(
  parentDisposable: Disposable
) : KubernetesDefaultClientNamespacedApiModel, Disposable {
  init {
    // Registering during construction means this instance is disposed with parentDisposable;
    // dispose itself does nothing.
    Disposer.register(parentDisposable, this)
  }

  override fun dispose() {
  }

}
