/*
 * Shows a Kubernetes resource as a read-only plain-text file. It logs a usage event and then hands
 * off to the base class's virtual-file perform path. The overrides are the hooks into that base:
 * getContext builds the context with the flag false, getOrCreateVirtualFile supplies the file, and
 * saveText locks the file after writing.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.vfs.ResourceContext
import com.intellij.kubernetes.view.vfs.getRootDirectory
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import io.kubernetes.client.common.KubernetesObject
import kotlin.reflect.KClass

/**
 * KubernetesObject's class is cast to KClass<T>, so this single action type accepts any resource
 * type.
 */
internal class KubernetesDescribeResourceAction<T : KubernetesObject> : KubernetesResourceVirtualFileBasedActionBase<T>(KubernetesObject::class as KClass<T>) {

    override fun getContext(resource: T, mapper: KubernetesResourceMapper<T, *>): ResourceContext<T> =
        ResourceContext(resource, mapper, false)

    override fun doPerform(apiModel: KubernetesApiModel, event: AnActionEvent, resource: T, mapper: KubernetesResourceMapper<T, *>) {
        KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "describe-resources")
        super.doPerform(apiModel, event, resource, mapper)
    }

    /**
     * The caller must hold the write lock; the file is placed in the context's root directory,
     * named after the resource and given the plain-text type.
     */
    @RequiresWriteLock
    override fun getOrCreateVirtualFile(project: Project, context: ResourceContext<T>): VirtualFile =
        context.getRootDirectory(project).touch(context.resourceName, PlainTextFileType.INSTANCE)

    override fun saveText(file: VirtualFile, text: String) {
        super.saveText(file, text)
        // The order matters here: the text is written first, and only after that is the file
        // marked non-writable.
        file.isWritable = false
    }
}
