/*
 * Opens a Kubernetes resource as a YAML file. doPerform records a "view-yaml" usage event before
 * handing off to the base implementation, and getContext wraps the resource and its mapper into a
 * ResourceContext. getOrCreateVirtualFile places V1Secret resources in the resource's root
 * directory and every other resource in a scratch file under the Kubernetes root type. The
 * companion perform fires the registered "Kubernetes.ViewYAML" action from any Swing component.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.ide.scratch.RootType
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.scratch.KubernetesRootType
import com.intellij.kubernetes.view.vfs.ResourceContext
import com.intellij.kubernetes.view.vfs.getRootDirectory
import com.intellij.kubernetes.view.vfs.sanitizeFileName
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Secret
import java.awt.Component
import java.awt.event.InputEvent
import kotlin.reflect.KClass

/**
 * The unchecked cast passes KubernetesObject's class as KClass<T>, so one action class serves
 * every resource type.
 */
class KubernetesViewYAMLAction<T : KubernetesObject> :
  @Suppress("UNCHECKED_CAST") KubernetesResourceVirtualFileBasedActionBase<T>(KubernetesObject::class as KClass<T>) {

  override fun getContext(resource: T, mapper: KubernetesResourceMapper<T, *>): ResourceContext<T> {
    return ResourceContext(resource, mapper)
  }

  override fun doPerform(apiModel: KubernetesApiModel, event: AnActionEvent, resource: T, mapper: KubernetesResourceMapper<T, *>) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "view-yaml")
    super.doPerform(apiModel, event, resource, mapper)
  }

  /**
   * The method may create files, so callers must hold the write lock.
   */
  @RequiresWriteLock
  override fun getOrCreateVirtualFile(project: Project, context: ResourceContext<T>): VirtualFile {
    val fileName = context.resourceName.sanitizeFileName() + ".yml"
    val isSensitive = context.resource is V1Secret
    // secrets are not stored as scratch files
    if (isSensitive) {
      return context.getRootDirectory(project).touch(fileName)
    }
    // A null rootDirectoryName drops the prefix: root "ctx" and directory "pods" give "ctx/pods",
    // while a null root gives just "pods". sanitizeFileName is then applied to the whole path.
    val path = (context.rootDirectoryName?.let { "$it/" } ?: "") + context.directoryName
    // create_if_missing asks the scratch service to create the file when it is absent. The !!
    // throws if the service still returns null.
    return ScratchFileService
      .getInstance()
      .findFile(RootType.findByClass(KubernetesRootType::class.java),
                path.sanitizeFileName() + "/" + fileName,
                ScratchFileService.Option.create_if_missing)!!
  }

  companion object {

    fun perform(component: Component, inputEvent: InputEvent? = null) {
      // "unknown" is passed as the place, and the final argument is null.
      ActionUtil.invokeAction(
        ActionManager.getInstance().getAction("Kubernetes.ViewYAML"),
        component,
        "unknown",
        inputEvent,
        null)
    }
  }
}
