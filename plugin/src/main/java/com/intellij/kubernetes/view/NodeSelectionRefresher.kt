/*
 * Starts a load of the contributor's cached resource list and waits for its result on the API
 * model's coroutine context, bounded by a registry timeout in milliseconds. When the awaited
 * result is true, the panel is redrawn with the list's current values.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelBase
import io.kubernetes.client.common.KubernetesObject
import com.intellij.openapi.util.registry.RegistryManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class NodeSelectionRefresher(
  private val contributor: KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>,
  private val apiModel: KubernetesApiModel
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // On timeout withTimeout throws instead of returning false, so the panel is not updated.
    if (withTimeout(RegistryManager.getInstance().intValue("kubernetes.cluster.default.small.timeout").toLong()) {
        withContext(apiModel.coroutineScope.coroutineContext) {
          contributor.resourceListValue.scheduleStartAndAwaitResult()
        }
      }) {
      @Suppress("UNCHECKED_CAST")
      (contributor.content as KubernetesCachedValueBasedPanelBase<KubernetesObject, *>).updateUI(contributor.resourceListValue.values.value)
    }
  }
}
