/*
 * Exposes the entries of .tgz archives as virtual files under the "helm-tgz" protocol. A path is
 * the local archive path, then "!/", then the entry path inside the archive. The root-path methods
 * split and join paths at that separator. Lookup and refresh go through VfsImplUtil, which asks
 * getHandler for a TgzHandler to read each archive. The companion methods fetch the registered
 * instance and map between a local archive file and its archive root.
 */
package com.intellij.kubernetes.helm.tgz

import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.impl.ArchiveHandler
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem
import com.intellij.openapi.vfs.newvfs.VfsImplUtil

class TgzFileSystem : ArchiveFileSystem() {

  override fun getProtocol() = "helm-tgz"

  /**
   * Cuts at the first "!/" and keeps it, so "/a/chart.tgz!/templates/x.yaml" yields
   * "/a/chart.tgz!/"; a path with no separator fails the assertion when assertions are on.
   */
  override fun extractRootPath(path: String): String {
    val endIndex = path.indexOf(SEPARATOR)
    assert(endIndex >= 0) { "Path passed to TgzFileSystem must have extension '!/' but got: $path" }
    return path.substring(0, endIndex + SEPARATOR.length)
  }

  /**
   * Inverse of composeRootPath: "/a/chart.tgz!/" becomes "/a/chart.tgz".
   */
  override fun extractLocalPath(rootPath: String): String = StringUtil.trimEnd(rootPath, SEPARATOR)

  override fun composeRootPath(localPath: String) = localPath + SEPARATOR

  /**
   * The lambda gets the archive's local path and builds a TgzHandler for it when VfsImplUtil needs
   * one.
   */
  override fun getHandler(entryFile: VirtualFile): ArchiveHandler =
    VfsImplUtil.getHandler(this, entryFile) { localPath -> TgzHandler(localPath) }

  override fun findFileByPath(path: String): VirtualFile? = VfsImplUtil.findFileByPath(this, path)

  override fun findFileByPathIfCached(path: String): VirtualFile? = VfsImplUtil.findFileByPathIfCached(this, path)

  override fun refreshAndFindFileByPath(path: String): VirtualFile? = VfsImplUtil.refreshAndFindFileByPath(this, path)

  override fun refresh(asynchronous: Boolean) {
    VfsImplUtil.refresh(this, asynchronous)
  }

  /**
   * The match is exact and case-sensitive, so "chart.TGZ" and "chart.tar.gz" (extension "gz") are
   * rejected.
   */
  override fun isCorrectFileType(local: VirtualFile) = local.extension == "tgz"

  companion object {

    private const val SEPARATOR = "!/"

    /**
     * The cast throws if "helm-tgz" is registered to a file system of another class.
     */
    fun getInstance(): TgzFileSystem {
      return VirtualFileManager.getInstance().getFileSystem("helm-tgz") as TgzFileSystem
    }

    fun findRootByLocalArchive(archiveFile: VirtualFile): VirtualFile? {
      val instance = getInstance()
      val rootPathByLocal = instance.getRootPathByLocal(archiveFile)
      val root = instance.findFileByPath(rootPathByLocal)
      return root
    }

    fun getLocalArchiveByRoot(root: VirtualFile): VirtualFile? {
      return getInstance().findLocalByRootPath(root.path)
    }

    fun isCorrectFile(archiveFile: VirtualFile): Boolean {
      // Directories are rejected even when their name ends in ".tgz".
      return !archiveFile.isDirectory() && getInstance().isCorrectFileType(archiveFile)
    }
  }
}
