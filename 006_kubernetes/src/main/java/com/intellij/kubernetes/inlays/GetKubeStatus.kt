/*
 * Picks a status computation by resource kind: pods and jobs each go to their own computation, and
 * every other kind gives null.
 */
package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.KubernetesApiModelInterface

internal suspend fun PodStatusesInlayCollector.getKubeStatus(kind: String, apiModel: KubernetesApiModelInterface, key: PodStatusesInlayCollector.StatusKey)
  : PodStatusesInlayCollector.KubeStatus? =
  when (kind) {
    "Pod" -> computePodStatus(apiModel, key.name, key.namespace)
    "Job" -> computeJobStatus(apiModel, key.name, key.namespace)
    else -> null
  }
