/*
 * Shows an info banner above editors of files whose content looks like a kubeconfig but which are
 * neither registered nor dismissed. collectNotificationData filters in order: files the user
 * marked as non-kubeconfig, files already treated as kubeconfig, dumb mode, and finally the
 * content check. The banner lets the user append the file to the project's kubeconfig list, or
 * mark it as non-kubeconfig and refresh every editor's notifications.
 */
package com.intellij.kubernetes.ui.notifications

import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.api.settings.isKubeConfig
import com.intellij.kubernetes.api.settings.isLikeKubeConfig
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.EditorNotifications
import com.intellij.ui.JBColor
import java.util.function.Function
import javax.swing.JComponent

internal class KubeConfigNotificationProvider : EditorNotificationProvider {

  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent>? {
    // Cheap settings lookups come first, so dismissed or registered files never reach the content
    // check below.
    if (KubernetesApiProjectSettings.getInstance(project).isMarkedNonKubeConfig(file)) return null
    // already handled file
    if (file.isKubeConfig(project)) return null
    // index
    if (DumbService.isDumb(project)) return null
    // check file content
    if (!isLikeKubeConfig(project, file)) return null

    return Function { createKubeConfigNotificationPanel(project, file) }
  }

  /**
   * Creates a panel that suggests user on opened KubeConfig editor to register the file as a part of KUBECONFIG configuration.
   *
   * @param project project
   * @param file maybe KubeConfig file
   * @return panel
   */
  private fun createKubeConfigNotificationPanel(project: Project, file: VirtualFile) =
    with(KubernetesApiProjectSettings.getInstance(project)) {
      EditorNotificationPanel(JBColor.PanelBackground, EditorNotificationPanel.Status.Info).apply {
        text = KubernetesBundle.message("KubeConfigNotificationProvider.message")
        createActionLabel(KubernetesBundle.message("KubeConfigNotificationProvider.set.as.kube.config.action.title")) {
          // Adds the file to the current list instead of replacing it.
          setConfigFiles(getConfigFiles() + file)
        }
        createActionLabel(KubernetesBundle.message("KubeConfigNotificationProvider.dismiss.action.title")) {
          // Marking the file makes the first check in collectNotificationData return null for it,
          // and the refresh below re-runs that check so the banner disappears from all open
          // editors.
          markNonKubeConfig(file)
          EditorNotifications.getInstance(project).updateAllNotifications()
        }
      }
    }
}
