/*
 * Picks pods with the caller's filter from the pod watcher's current list, collects their
 * containers, and opens those containers' logs in editors on the EDT. runCatching catches any
 * exception from these steps and discards it.
 */
package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.view.nodes.workloads.getPodContainers
import com.intellij.openapi.application.EDT
import io.kubernetes.client.openapi.models.V1Pod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.openPodsLogs(apiModel: KubernetesApiModelInterface, podFilter: (List<V1Pod>) -> List<V1Pod>) {
  runCatching {
    val podWatcher = apiModel.getResource(KubernetesEntity.Pod)
    val pods = podFilter.invoke(podWatcher.getValueOrEmptyList())
    val containers = pods.flatMap { pod -> getPodContainers(apiModel.currentContextObject, pod) }
    // Because runCatching is inline, this return leaves openPodsLogs itself, so no switch to the
    // EDT happens when nothing matches.
    if (containers.isEmpty()) {
      return
    }
    withContext(Dispatchers.EDT) {
      this@openPodsLogs.openPodsLogsInEditor(apiModel, containers)
    }
  }
}
