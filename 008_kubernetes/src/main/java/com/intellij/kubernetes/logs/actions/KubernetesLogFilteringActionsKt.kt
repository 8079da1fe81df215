/*
 * Finds the logs manager for an action from the virtual file in its data context.
 */
@file:JvmName("KubernetesLogFilteringActionsKt")

package com.intellij.kubernetes.logs.actions

import com.intellij.kubernetes.logs.KubernetesContextLogsManager
import com.intellij.kubernetes.view.inEditor.KubernetesServicesContentLightVirtualFile
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

internal fun AnActionEvent.logManager(): KubernetesContextLogsManager? {
  // Any file other than a Kubernetes services content file yields null.
  val selectedFile = getData(CommonDataKeys.VIRTUAL_FILE) as? KubernetesServicesContentLightVirtualFile ?: return null
  return selectedFile.logManager
}
