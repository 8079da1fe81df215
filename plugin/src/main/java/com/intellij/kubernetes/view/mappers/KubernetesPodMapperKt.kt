/*
 * Maps a pod's phase string to one of the supplied icons, with defaults from KubernetesIcons.
 */
@file:JvmName("KubernetesPodMapperKt")

package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.KubernetesIcons
import io.kubernetes.client.openapi.models.V1PodStatus
import javax.swing.Icon

/**
 * running defaults to whatever succeeded resolves to, so callers that override only succeeded get
 * that icon for both phases.
 */
fun getPodStatusIcon(status: V1PodStatus,
                     succeeded: Icon = KubernetesIcons.Succeeded,
                                 running: Icon = succeeded,
                                 failed: Icon = KubernetesIcons.Failed,
                                 pending: Icon = KubernetesIcons.Pending,
                                 unknown: Icon? = null ): Icon? {
  // Matching is exact and case-sensitive. A null or unlisted phase returns unknown, which defaults
  // to null.
  return when(status.phase) {
    "Succeeded" -> succeeded
    "Running" -> running
    "Pending" -> pending
    "Failed" -> failed
    else -> unknown
  }
}
