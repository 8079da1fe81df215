/*
 * Keeps file type bindings in step with kube config path changes by launching, for each project
 * getProjects yields, a coroutine in that project's scope that binds newly added files and unbinds
 * dropped ones.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal abstract class KubeConfigListener: KubernetesApiSettings.Listener {

  protected abstract fun getProjects(): Sequence<Project>

  override fun onKubeConfigPathChanged(oldFiles: Set<VirtualFile>, newFiles: Set<VirtualFile>) {
    for (project in getProjects()) {
      project.service<CoroutineScopeProvider>().coroutineScope.launch {
        // For old {a, b} and new {b, c}, removed is {a} and added is {c}; b is left untouched.
        val removed = oldFiles - newFiles
        val added = newFiles - oldFiles
        service<FileTypeOverrider>().overrideFileTypes(listOf(project), filesToBind = added, filesToUnbind = removed)
      }
    }
  }

  @Service(Service.Level.PROJECT)
  private class CoroutineScopeProvider(val coroutineScope: CoroutineScope)
}
