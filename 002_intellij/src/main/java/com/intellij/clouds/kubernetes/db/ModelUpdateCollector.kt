/*
 * Suspending callback that answers each Kubernetes API model update by having the panel recompute
 * its state.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.kubernetes.api.KubernetesApiModel

private class ModelUpdateCollector(private val panel: KubernetesPortForwardingPanel) : suspend (kubernetesApi: KubernetesApiModel) -> Unit {
  override suspend fun invoke(kubernetesApi: KubernetesApiModel) {
    panel.updateState()
  }
}
