/*
 * Gives a project's in-memory tree of Kubernetes virtual directories, plus a way to make temporary
 * files on disk, fetched as a project service.
 */
package com.intellij.kubernetes.view.vfs

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.nio.file.Path

interface KubernetesVfsRoot {

  val rootDirectory: KubernetesVirtualDirectory

  fun createTempFile(prefix: String? = null, suffix: String? = null): Path

  companion object {

    @JvmStatic
    fun getInstance(project : Project): KubernetesVfsRoot {
      return project.service()
    }
  }
}
