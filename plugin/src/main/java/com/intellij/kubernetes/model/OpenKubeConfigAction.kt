/*
 * Opens a kubeconfig file of the current project in the editor and is enabled only when a project
 * is present. It logs a usage event and sorts the config files by path. With exactly one file it
 * navigates straight to it. Otherwise it shows a list popup of the files, labelled by presentable
 * URL, and navigates to the chosen one.
 */
package com.intellij.kubernetes.model

import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.view.ui.actions.show
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.impl.NonProjectFileWritingAccessProvider
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

internal class OpenKubeConfigAction : DumbAwareAction() {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "open-kube-config")

    val configPaths = KubernetesApiProvider.getInstance(project).getKubeConfigFiles().sortedBy { it.path }
    // singleOrNull yields null for zero files as well as for several, so an empty list also leads
    // to the popup.
    val file = configPaths.singleOrNull()
    if (file != null) {
      navigateTo(project, file)
    }
    else {
      val popup = JBPopupFactory.getInstance().createListPopup(object : BaseListPopupStep<VirtualFile>(
        e.presentation.text,
        configPaths
      ) {
        override fun onChosen(file: VirtualFile, finalChoice: Boolean): PopupStep<*>? {
          navigateTo(project, file)
          return FINAL_CHOICE
        }

        override fun getTextFor(value: VirtualFile) = value.presentableUrl
      }, 3)

      popup.show(e)
    }
  }

  private fun navigateTo(project: Project, file: VirtualFile) {
    // The file is refreshed from disk before opening. Write access is granted when
    // isWriteAccessAllowed reports it isn't already allowed for this project.
    VfsUtil.markDirtyAndRefresh(true, false, false, file)
    if (!NonProjectFileWritingAccessProvider.isWriteAccessAllowed(file, project)) {
      NonProjectFileWritingAccessProvider.allowWriting(listOf(file))
    }
    PsiNavigationSupport.getInstance().createNavigatable(project, file, -1).navigate(true)
  }

}
