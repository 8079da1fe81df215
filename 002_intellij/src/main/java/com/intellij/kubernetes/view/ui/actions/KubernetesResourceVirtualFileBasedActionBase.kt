/*
 * Opens a Kubernetes resource as YAML in an editor, backed by a virtual file that subclasses
 * locate or create. actionPerformed takes the project, resource and mapper from the event, then
 * schedules the rest on KubernetesResourceService. That work builds the subclass context, reads
 * the YAML through the API model, and writes it to the file inside one undoable write command. It
 * then announces the file's new base content and navigates to it on the EDT.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.vfs.ResourceContext
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.command.execute
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.impl.VcsBaseContentProviderListener
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import io.kubernetes.client.common.KubernetesObject
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val LOG = logger<KubernetesResourceVirtualFileBasedActionBase<*>>()

abstract class KubernetesResourceVirtualFileBasedActionBase<T : KubernetesObject> (resourceClass: KClass<T>) : KubernetesResourceActionBase<T>(resourceClass) {

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    // Each of these three must be present, since a missing one throws NullPointerException.
    val project = event.project!!
    val resource = getResource(event)!!
    val mapper = getMapper(event)!!

    KubernetesResourceService.getInstance(project).schedule {
      val context = getContext(resource, mapper)
      // The read happens before the write command starts, so the write lock is not held while
      // fetching.
      val resourceYamlText = apiModel.read(resource, mapper.entity, context.describe)

      // Global undo with confirmation, not recorded for the active document; the block's result
      // becomes fileToOpen.
      val fileToOpen = WriteCommandAction.writeCommandAction(project)
        .withName(KubernetesBundle.message("action.Kubernetes.new.file.command.name"))
        .shouldRecordActionForActiveDocument(false)
        .withGlobalUndo()
        .withUndoConfirmationPolicy(UndoConfirmationPolicy.REQUEST_CONFIRMATION)
        .execute<VirtualFile> {
          getOrCreateVirtualFile(project, context).also { fileToOpen ->
            LOG.assertTrue(!fileToOpen.isDirectory)
            saveText(fileToOpen, resourceYamlText)
          }
        }

      // Published only after the write command has returned, so listeners see the saved text.
      project.messageBus
        .syncPublisher(VcsBaseContentProviderListener.TOPIC)
        .onFileBaseContentChanged(fileToOpen)

      val navigatable = OpenFileDescriptor(project, fileToOpen)
      // Editor navigation needs the EDT, so the dispatcher is switched just for this call.
      withContext(Dispatchers.EDT) {
        navigatable.navigateInEditor(project, true)
      }
    }
  }

  protected abstract fun getContext(resource: T, mapper: KubernetesResourceMapper<T, *>): ResourceContext<T, *>

  // Called inside the write command and must return a file, not a directory, as asserted above.
  @RequiresWriteLock
  protected abstract fun getOrCreateVirtualFile(project: Project, context: ResourceContext<T, *>): VirtualFile

  // Runs under the same write command; overrides may change how text lands in the file.
  @RequiresWriteLock
  protected open fun saveText(file: VirtualFile, text: String) {
    VfsUtil.saveText(file, text)
  }

}
