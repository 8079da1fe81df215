/*
 * Filters the pods the watcher currently holds, pairs each with every container in its spec and
 * opens their logs on EDT; exceptions come back as a failed Result.
 */
package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.openapi.application.EDT
import io.kubernetes.client.openapi.models.V1Pod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [podFilter] filters the discovered pods.
 */
internal suspend fun showPodsLogs(apiModel: KubernetesApiModel, podFilter: (List<V1Pod>) -> List<V1Pod>) = runCatching {
  val podWatcher = apiModel.getResource(KubernetesEntity.Pod)
  podWatcher.scheduleStartWatchingIfAllowed()
  val allPods = podWatcher.getValue()
  val filtered = podFilter(allPods)
  // Pods lacking a spec or containers add nothing: pods with 2 and 0 containers give 2 pairs.
  val containers = filtered.flatMap { pod -> pod.spec?.containers.orEmpty().map { pod to it } }
  if (containers.isNotEmpty()) {
    withContext(Dispatchers.EDT) {
      openContainersLogs(apiModel, containers)
    }
  }
}
