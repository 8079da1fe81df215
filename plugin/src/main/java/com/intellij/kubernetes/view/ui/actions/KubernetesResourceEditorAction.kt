/*
 * Narrows the description action to an open YAML editor whose file a resource mapper recognises.
 * It then runs a scheduled job that computes the resource context, fetches content from the API
 * model and passes it to applyContent. Project, file and document are captured from the event
 * before scheduling. Subclasses decide how to apply the content and may narrow visibility further
 * through the YAML-level isVisible.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock

import org.jetbrains.yaml.psi.YAMLFile

abstract class KubernetesResourceEditorAction : KubernetesResourceDescriptionAction() {

  /**
   * Final, so every subclass keeps the inherited checks. The cheap editor check runs before the
   * read action, and the YAML check runs under the read lock.
   */
  final override fun isVisible(apiModel: KubernetesApiModel, event: AnActionEvent): Boolean {
    if (!super.isVisible(apiModel, event)) {
      return false
    }
    if (event.editorEx == null) {
      return false
    }
    return ReadAction.compute<Boolean, Throwable> {
      val file: YAMLFile = event.yamlFile!!
      val virtualFile: VirtualFile = event.virtualFile!!
      isVisible(file, virtualFile)
    }
  }

  @RequiresBackgroundThread
  @RequiresReadLock
  protected open fun isVisible(file: YAMLFile, virtualFile: VirtualFile): Boolean {
    // By default the action is visible whenever findResourceMapper recognises the file.
    return findResourceMapper(file) != null
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    // Saves unsaved edits before the scheduled job computes the resource context from the file.
    FileDocumentManager.getInstance().saveAllDocuments()
    val project = event.project!!
    val file = event.yamlFile!!
    val virtualFile = event.virtualFile!!
    val document = event.editorEx!!.document
    // Event values are read above because this block runs later, outside the event.
    KubernetesResourceService.getInstance(project).schedule {
      val context = calculateResourceContext(apiModel, file, virtualFile)
      val content = context.getContent(apiModel)
      applyContent(project, virtualFile, document, content)
    }
  }

  protected abstract suspend fun applyContent(
    project: Project,
    virtualFile: VirtualFile,
    document: DocumentEx,
    content: String
  )
}
