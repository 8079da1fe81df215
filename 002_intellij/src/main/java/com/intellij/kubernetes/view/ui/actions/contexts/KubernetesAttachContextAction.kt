package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.view.ui.settings.chooseKubeConfigFiles
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.util.ThreeState

/**
 * Attaches contexts from chosen kubeconfig files.
 */
internal class KubernetesAttachContextAction : KubernetesAddContextActionBase() {
  override fun actionPerformed(e: AnActionEvent) {
    // Asserted non-null: a missing project throws here.
    val project = e.project!!

    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "attach-context")

    // Use the selected files, or ask the user to pick kubeconfig files when nothing is selected
    val files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY)
                  ?.takeIf { selectedFiles -> selectedFiles.isNotEmpty() }
                ?: chooseKubeConfigFiles(project)

    // Converting to a set drops duplicate files; an empty result (cancelled chooser or nothing
    // picked) ends the action with no dialog.
    val kubeConfigFiles = files.toSet().takeIf { it.isNotEmpty() } ?: return
    val additionalContexts = readContexts(project) { kubeConfigFiles }
    // UNSURE is passed as the dialog's save state.
    ContextsTreeDialog(project, additionalContexts.contexts.values, additionalContexts.kubeConfig, ThreeState.UNSURE).showAndGet()
  }
}
