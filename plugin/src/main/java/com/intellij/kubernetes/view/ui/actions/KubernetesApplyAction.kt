/*
 * Action that logs a usage event and saves all open documents, so unsaved editor changes are
 * written first. It then schedules an apply of only those selected files that are plain Kubernetes
 * files for the project; the other selected files are dropped.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.vfs.isPlainKubernetesFile
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileDocumentManager

class KubernetesApplyAction : KubernetesResourceDescriptionAction() {

  override fun getPropertyKey(): String {
    return "action.Kubernetes.Apply.text.updated"
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = apiModel.project
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "apply")
    FileDocumentManager.getInstance().saveAllDocuments()
    apiModel.scheduleApply(event.virtualFiles.filter { vf -> vf.isPlainKubernetesFile(project) })
  }
}
