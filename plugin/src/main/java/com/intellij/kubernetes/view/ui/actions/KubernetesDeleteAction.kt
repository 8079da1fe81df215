/*
 * Deletes the selected Kubernetes resource files through the API model. It first saves all open
 * documents so the files on disk match what the editor shows.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.vfs.isPlainKubernetesFile
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileDocumentManager

internal class KubernetesDeleteAction : KubernetesResourceDescriptionAction() {

  /**
   * Key of the message used for the action's text.
   */
  override fun getPropertyKey() = "action.Kubernetes.Delete.text.updated"

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = apiModel.project
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "delete")

    FileDocumentManager.getInstance().saveAllDocuments()
    // Only plain Kubernetes files from the selection are kept, and with no selection the model
    // gets an empty list.
    val files = event
                  .getData(CommonDataKeys.VIRTUAL_FILE_ARRAY)
                  ?.filter { it.isPlainKubernetesFile(project) }
                ?: emptyList()

    apiModel.scheduleDelete(files)
  }
}
