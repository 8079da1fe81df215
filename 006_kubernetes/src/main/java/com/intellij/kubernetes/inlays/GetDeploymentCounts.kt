package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import io.kubernetes.client.openapi.models.V1Deployment

/**
 * Delegates to computeDeploymentCounts for the given deployment.
 */
internal suspend fun PodStatusesInlayCollector.getDeploymentCounts(apiModel: KubernetesApiModelInterface, deployment: V1Deployment)
  : PodStatusesInlayCollector.DeploymentStatus =
  computeDeploymentCounts(apiModel, deployment)
