/*
 * Streams one container's log from a pod to onOutput, addressed by the current context, namespace,
 * pod name and container name.
 */
package com.intellij.kubernetes.api

import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Pod

internal suspend fun KubernetesApiModel.downloadPodLogTo(
  pod: V1Pod,
  container: V1Container,
  onOutput: (String) -> Unit) {
  // A pod without metadata, namespace or name throws here.
  val metadata = pod.metadata!!
  awaitClusterConfiguredAndGetExecutor().downloadPodLog(
    currentContextObject,
    metadata.namespace!!,
    metadata.name!!,
    container.name,
    onOutput)
}
