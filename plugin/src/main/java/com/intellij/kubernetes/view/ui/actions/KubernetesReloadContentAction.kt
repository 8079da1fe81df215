/*
 * Replaces an open Kubernetes YAML editor's text with given content as one undoable write command,
 * then tells VCS listeners that the file's base content changed. The action is offered only for
 * files on a non-physical file system or scratch files under the Kubernetes root type.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.impl.VcsBaseContentProviderListener
import com.intellij.openapi.vfs.NonPhysicalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.kubernetes.view.scratch.KubernetesRootType
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.yaml.psi.YAMLFile

class KubernetesReloadContentAction : KubernetesResourceEditorAction() {

  override fun getPropertyKey(): String = "action.Kubernetes.ReloadContent.text.updated"

  /**
   * Both the base visibility rule and the file-kind check must pass.
   */
  override fun isVisible(file: YAMLFile, virtualFile: VirtualFile) =
    super.isVisible(file, virtualFile) && isAcceptable(virtualFile)

  override suspend fun applyContent(project: Project, virtualFile: VirtualFile, document: DocumentEx, content: String) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "reload")

    // Global undo makes the replacement undoable from any editor, and scheduleCompute suspends
    // until the command has run on the EDT.
    WriteCommandAction.writeCommandAction(project)
      .withName(KubernetesBundle.message("action.Kubernetes.reload.content.command.name"))
      .withGlobalUndo()
      .scheduleCompute {
        // The file may be read-only, so the flag is lifted only for setText and then restored.
        withWritableFile(virtualFile) { document.setText(content) }
        // Committing here keeps the PSI in step with the new text before the command ends.
        PsiDocumentManager.getInstance(project).commitDocument(document)
      }

    // This is published only after the write has finished, so listeners see the reloaded text as
    // the new base.
    project.messageBus.syncPublisher(VcsBaseContentProviderListener.TOPIC).onFileBaseContentChanged(virtualFile)
  }

}

/**
 * The finally block restores the original flag even if the action throws.
 */
private fun <T : VirtualFile> withWritableFile(virtualFile: T, action: (T) -> Unit) {
  val wasWritable = virtualFile.isWritable
  virtualFile.isWritable = true
  try {
    action(virtualFile)
  } finally {
    virtualFile.isWritable = wasWritable
  }
}

private fun isAcceptable(file: VirtualFile) =
  file.fileSystem is NonPhysicalFileSystem || ScratchFileService.getInstance().getRootType(file) is KubernetesRootType
