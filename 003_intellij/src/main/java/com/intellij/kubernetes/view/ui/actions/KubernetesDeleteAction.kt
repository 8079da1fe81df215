/*
 * Deletes the cluster resources described by the selected plain Kubernetes files. It saves all
 * open documents, keeps only the event's files that pass the plain-Kubernetes check, asks for
 * confirmation unless run from an editor, and passes the remaining files to the execution
 * manager's delete scheduler.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.KubernetesExecutionManager
import com.intellij.kubernetes.view.vfs.isPlainKubernetesFile
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ui.MessageDialogBuilder

internal class KubernetesDeleteAction : KubernetesInteractionAction() {

  override fun getPropertyKey(): String = "action.Kubernetes.Delete.text.updated"

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = apiModel.project
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "delete")
    // Unsaved edits are written to disk before the files are handed on for deletion.
    FileDocumentManager.getInstance().saveAllDocuments()
    val files = event.getVirtualFiles().filter { isPlainKubernetesFile(it, project) }
    val isInvokedFromEditor = event.getFileEditor() != null
    // Running from an editor skips the dialog. Otherwise the count shown comes from the filtered
    // list, so selecting two files of which one is plain Kubernetes reports 1.
    val yes = isInvokedFromEditor
              || MessageDialogBuilder.okCancel(KubernetesBundle.message("action.Kubernetes.Delete.confirmation.title"),
                                               KubernetesBundle.message("action.Kubernetes.Delete.confirmation.message", files.size))
      .yesText(KubernetesBundle.message("action.Kubernetes.Delete.confirmation.yes"))
      .ask(project)
    if (!yes) return
    val executionManager = KubernetesExecutionManager.getInstance(project)
    executionManager.scheduleDelete(apiModel, files)
  }
}
