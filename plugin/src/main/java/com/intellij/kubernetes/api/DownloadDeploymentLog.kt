/*
 * Streams a deployment's log to onOutput once the cluster is configured, in the current context.
 */
package com.intellij.kubernetes.api

import io.kubernetes.client.openapi.models.V1Deployment

internal suspend fun KubernetesApiModel.downloadDeploymentLogTo(
  deployment: V1Deployment,
  onOutput: (String) -> Unit) {
  // A deployment without metadata, namespace or name throws here.
  val metadata = deployment.metadata!!
  awaitClusterConfiguredAndGetExecutor().downloadDeploymentLog(
    currentContextObject,
    metadata.namespace!!,
    metadata.name!!,
    onOutput)
}
