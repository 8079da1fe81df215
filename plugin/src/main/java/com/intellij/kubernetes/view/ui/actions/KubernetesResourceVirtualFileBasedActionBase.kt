/*
 * Base for actions that write a Kubernetes resource's text into a virtual file and open that file
 * in the editor. doPerform schedules background work: the subclass's getContext builds a
 * ResourceContext, whose content is read from the API model; a write command gets or creates the
 * file and saves the text; VCS listeners are told its base content changed; finally the editor
 * opens it on the EDT. Subclasses supply getContext and getOrCreateVirtualFile, which is called
 * under the write lock.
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
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.vcs.impl.VcsBaseContentProviderListener
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.reflect.KClass

private val LOG = logger<KubernetesResourceVirtualFileBasedActionBase<*>>()

abstract class KubernetesResourceVirtualFileBasedActionBase<T : KubernetesObject>(resourceClass: KClass<T>) :
    KubernetesResourceActionBase<T>(resourceClass) {

    override fun doPerform(apiModel: KubernetesApiModel, event: AnActionEvent, resource: T, mapper: KubernetesResourceMapper<T, *>) {
        // Throws if the event carries no project.
        val project = event.project!!

        KubernetesResourceService.getInstance(project).schedule {
            val context = getContext(resource, mapper)

            // Content is read before the write command starts, so getContent runs without holding
            // the write lock.
            val content = context.getContent(apiModel)

            // One named, globally undoable command that is not tied to the active document;
            // undoing it asks the user to confirm.
            val commandProcessor: WriteCommandAction.Builder = WriteCommandAction.writeCommandAction(project)
                .withName(KubernetesBundle.message("action.Kubernetes.new.file.command.name"))
                .shouldRecordActionForActiveDocument(false)
                .withGlobalUndo()
                .withUndoConfirmationPolicy(UndoConfirmationPolicy.REQUEST_CONFIRMATION)

            // The file created or found inside the write command is returned here and used after
            // the lock is released.
            val file = commandProcessor.scheduleCompute(
                ThrowableComputable {
                    val file = getOrCreateVirtualFile(project, context)

                    // Logger.assertTrue logs an error when the file is a directory but does not
                    // stop execution.
                    LOG.assertTrue(!file.isDirectory)

                    VfsUtil.saveText(file, content)

                    file
                })

            // Tells VCS listeners the file's base content changed, so they can recompute state
            // that depends on it.
            project.messageBus.syncPublisher(VcsBaseContentProviderListener.TOPIC).onFileBaseContentChanged(file)

            val d = OpenFileDescriptor(project, file)

            // Editor navigation must run on the EDT, so the background coroutine switches
            // dispatchers for this step only.
            withContext(Dispatchers.EDT) {
                d.navigateInEditor(project, true)
            }
        }
    }

    protected abstract fun getContext(resource: T, mapper: KubernetesResourceMapper<T, *>): ResourceContext<T>

    /**
     * Create/open the file backing the [resource] on the VFS.
     */
    @RequiresWriteLock
    protected abstract fun getOrCreateVirtualFile(project: Project, context: ResourceContext<T>): VirtualFile

    /**
     * Save the resource description [text] to the Virtual File System.
     */
    @RequiresWriteLock
    protected open fun saveText(file : VirtualFile, text : String) {
        VfsUtil.saveText(file, text)
    }
}
