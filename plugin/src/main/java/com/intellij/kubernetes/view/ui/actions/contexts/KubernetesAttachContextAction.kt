/*
 * Lets the user choose kubeconfig files and shows the contexts they define in ContextsTreeDialog,
 * passing ThreeState.UNSURE where the add action passes NO. Documents are saved and the
 * configuration refreshed under a modal progress before the file chooser opens.
 */
package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.kubernetes.KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.view.ui.settings.chooseKubeConfigFiles
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.util.ThreeState

internal class KubernetesAttachContextAction: KubernetesAddContextActionBase() {
  override fun actionPerformed(e: AnActionEvent) {
    FileDocumentManager.getInstance().saveAllDocuments()
    val project = e.project!!
    ACTION_TRIGGERED_EVENT.log(project, "attach-context")

    FileDocumentManager.getInstance().saveAllDocuments()
    runWithModalProgressBlocking(project, message("k8s.config.progress.title.refreshing.config.files")) {
      KubernetesApiProvider.getInstance(project).refreshConfiguration().await()
    }
    // toSet removes duplicate selections.
    val selectedFiles = chooseKubeConfigFiles(project).toSet()
    // Cancelling the chooser or selecting nothing ends the action without opening the dialog.
    if(selectedFiles.isEmpty()) return
    val additionalContext = readContexts(project) {selectedFiles }
    ContextsTreeDialog(project, additionalContext.contexts.values, additionalContext.kubeConfig, ThreeState.UNSURE).showAndGet()
  }
}
