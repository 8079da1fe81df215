/*
 * Builds, per project, a root virtual directory and a matching temp folder on disk, both named by
 * the project's workspace id, and deletes that folder with all its contents on dispose.
 */
package com.intellij.kubernetes.view.vfs

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import com.intellij.project.stateStore
import java.nio.file.Files
import java.nio.file.Path
import java.util.Comparator

internal class KubernetesVfsRootImpl(project: Project) : KubernetesVfsRoot, Disposable {

  override val rootDirectory: KubernetesVirtualDirectory
  private val rootTempDirectory: Path

  init {
    // Throws if the project has no workspace id.
    val name = project.stateStore.projectWorkspaceId!!
    rootDirectory = KubernetesVirtualDirectory(name, null)
    rootTempDirectory = PathManager.getSystemDir().resolve("kubernetes").resolve(name)
    Files.createDirectories(rootTempDirectory)
  }

  override fun createTempFile(prefix: String?, suffix: String?): Path {
    return Files.createTempFile(rootTempDirectory, prefix, suffix)
  }

  override fun dispose() {
    // Reverse order puts each file before its parent directory, so every directory is already
    // empty when it is deleted.
    Files.walk(rootTempDirectory).use { it.sorted(Comparator.reverseOrder()).forEach { p -> Files.deleteIfExists(p) } }
    Files.deleteIfExists(rootTempDirectory)
  }
}
