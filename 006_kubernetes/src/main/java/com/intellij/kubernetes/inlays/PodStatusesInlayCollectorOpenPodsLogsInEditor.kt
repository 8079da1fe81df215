/*
 * Opens editor logs for the given containers by passing the receiver scope to openLogsInEditor,
 * and returns the KubernetesContextLogsManager that openLogsInEditor produces.
 */
package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.logs.KubernetesContextLogsManager
import com.intellij.kubernetes.logs.openLogsInEditor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.openPodsLogsInEditor(apiModel: KubernetesApiModelInterface, containers: List<KubernetesContainerObject>): KubernetesContextLogsManager {
  return openLogsInEditor(apiModel, containers, this)
}
