/*
 * Hands the API model and deployment unchanged to computeDeploymentCounts and returns its
 * deployment status as is.
 */
package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.KubernetesApiModel
import io.kubernetes.client.openapi.models.V1Deployment

internal suspend fun PodStatusesInlayCollector.getDeploymentCounts(apiModel: KubernetesApiModel, deployment: V1Deployment)
  : PodStatusesInlayCollector.DeploymentStatus =
  computeDeploymentCounts(apiModel, deployment)
