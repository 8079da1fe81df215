/*
 * Shows an info banner on Kubernetes YAML files while the project's Kubernetes model is marked
 * outdated, with links to reload the model or dismiss the state. The check runs in dumb mode. It
 * looks for a YAML tree in the file's view provider, so files with a YAML part among other
 * languages also qualify.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.KubernetesModelAccessor
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isKubernetesYaml
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import java.util.function.Function
import javax.swing.JComponent
import org.jetbrains.yaml.YAMLLanguage

/**
 * Provides by-editor notification if the Kubernetes model is outdated.
 */
class OutdatedModelNotificationProvider : EditorNotificationProvider, DumbAware {

  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?>? {
    val psiFile: PsiFile? = PsiManager.getInstance(project).findFile(file)
    val viewProvider = psiFile?.viewProvider ?: return null
    // getPsi returns null when the view provider has no YAML language tree, which excludes files
    // without YAML.
    val yaml: PsiFile = viewProvider.getPsi(YAMLLanguage.INSTANCE) ?: return null
    if (!isKubernetesYaml(yaml)) return null
    val modelAccessor = KubernetesModelAccessor.getInstance(project)
    if (!modelAccessor.isOutdated()) return null
    return Function { fileEditor ->
      createNotificationPanel(project, fileEditor)
    }
  }

  private fun createNotificationPanel(project: Project, fileEditor: FileEditor): EditorNotificationPanel {
    val notificationPanel = EditorNotificationPanel(fileEditor, EditorNotificationPanel.Status.Info)
    notificationPanel.text = KubernetesBundle.message("OutdatedModelNotificationProvider.message")
    notificationPanel.createActionLabel(KubernetesBundle.message("OutdatedModelNotificationProvider.reload.title")) {
      // Documents are saved before invalidation so that unsaved edits are on disk when the model
      // is reloaded.
      FileDocumentManager.getInstance().saveAllDocuments()
      KubernetesModelAccessor.getInstance(project).requestInvalidation()
    }
    notificationPanel.createActionLabel(KubernetesBundle.message("OutdatedModelNotificationProvider.ignore.title")) {
      // Clears the outdated mark without reloading, so the banner is not offered again until the
      // model becomes outdated anew.
      KubernetesModelAccessor.getInstance(project).clearOutdated()
    }
    return notificationPanel
  }
}
