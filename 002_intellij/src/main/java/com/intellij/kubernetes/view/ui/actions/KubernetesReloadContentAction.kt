/*
 * Reload action for editors that show a Kubernetes resource. It is visible only for such files.
 * applyContent replaces the document text with the supplied content inside one undoable write
 * command, then tells VCS listeners that the file's base content changed.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.vfs.isKubernetesFile
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.command.execute
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.impl.VcsBaseContentProviderListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager

class KubernetesReloadContentAction : KubernetesResourceEditorAction() {

  override fun getPropertyKey() = "action.Kubernetes.ReloadContent.text.updated"

  override fun isVisible(event: AnActionEvent): Boolean {
    // An EditorEx, a virtual file and a project must all be present, otherwise the action is
    // hidden.
    getEditorEx(event) ?: return false
    val virtualFile = event.getData(CommonDataKeys.VIRTUAL_FILE) ?: return false
    val project = event.project ?: return false
    return isKubernetesFile(virtualFile, project)
  }

  override suspend fun applyContent(project: Project, virtualFile: VirtualFile, document: DocumentEx, content: String) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "reload")
    // Global undo makes the whole reload undoable as a single step.
    WriteCommandAction.writeCommandAction(project)
      .withName(KubernetesBundle.message("action.Kubernetes.reload.content.command.name"))
      .withGlobalUndo()
      .execute {
        virtualFile.withWritable(document) {
          document.setText(content)
          // Committing keeps the PSI in step with the new text, and saving writes it to the file,
          // so the document, the PSI and the file all agree.
          PsiDocumentManager.getInstance(project).commitDocument(document)
          FileDocumentManager.getInstance().saveDocument(document)
        }
      }
    // This is published after the write command, so listeners see the saved content as the new
    // base.
    project.messageBus
      .syncPublisher(VcsBaseContentProviderListener.TOPIC)
      .onFileBaseContentChanged(virtualFile)
  }
}
