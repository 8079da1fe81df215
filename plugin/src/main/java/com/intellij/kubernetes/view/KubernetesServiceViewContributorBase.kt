/*
 * Common base for Kubernetes service-view contributors. It ties each contributor's lifetime to a
 * named child coroutine scope. dispose cancels that scope, and isDisposed reports whether the
 * scope is no longer active. A secondary constructor takes the name from the mapper entity's
 * displayable kind.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

abstract class KubernetesServiceViewContributorBase<T : Any>(
  name: String,
  internal val apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : ServiceViewContributor<T>, CheckedDisposable {

  /**
   * Named "k8s." plus the name, so the name "Pod" gives "k8s.Pod". As a child, it is also
   * cancelled when the parent scope is cancelled.
   */
  internal val coroutineScope = parentCoroutineScope.childScope("k8s.$name")

  constructor(
    apiModel: KubernetesApiModel,
    parentCoroutineScope: CoroutineScope,
    mapper: KubernetesResourceMapper<*, *>
  ) : this(mapper.entity.displayableKind, apiModel, parentCoroutineScope)

  /**
   * This turns true after dispose, and also when the parent scope is cancelled with no dispose
   * call. It is final, so subclasses cannot report a state that differs from the scope.
   */
  final override fun isDisposed(): Boolean = !coroutineScope.isActive

  override fun dispose() {
    coroutineScope.cancel()
  }
}
