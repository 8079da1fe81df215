/*
 * Applies the selected plain Kubernetes files to the model's current context and namespace. It
 * saves all open documents, keeps only the files that pass isPlainKubernetesFile, and asks for
 * confirmation unless the event carries a file editor. It then hands the files to the execution
 * manager, which schedules the apply.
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

class KubernetesApplyAction : KubernetesInteractionAction() {

  override fun getPropertyKey(): String {
    return "action.Kubernetes.Apply.text.updated"
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = apiModel.project
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "apply")
    // Unsaved edits are written out first, so the files handed to scheduleApply hold what the user
    // sees in the editors.
    FileDocumentManager.getInstance().saveAllDocuments()
    val files = getVirtualFiles(event).filter { file -> file.isPlainKubernetesFile(project)}
    getFileEditor(event)?.let {
      // applying from an open editor needs no confirmation
    } ?: run {
      // The dialog names the file count, context and namespace, and cancel returns before anything
      // is scheduled. The count is taken after filtering, so three selected files, one of them not
      // a Kubernetes file, show 2.
      if (MessageDialogBuilder
          .okCancel(
            title = KubernetesBundle.message("action.Kubernetes.Apply.text"),
            message = KubernetesBundle.message(
              key = "action.Kubernetes.Apply.text.confirmation",
              files.size,
              apiModel.currentContext,
              apiModel.namespace
            )
          )
          .yesText(KubernetesBundle.message("action.Kubernetes.Apply.text"))
          .ask(project)) {
      }
      else return // cancel pressed
    }
    // Reached directly on the editor path, or only after OK on the dialog path.
    KubernetesExecutionManager.getInstance(project).scheduleApply(apiModel, files)
  }
}
