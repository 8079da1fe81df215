/* Stand-in for the IDE host: the id of a virtual file that crosses the RPC: the file's URL. */
package com.intellij.ide.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class VirtualFileId(val url: String) {
  @Transient var localFile: VirtualFile? = null

  override fun equals(other: Any?): Boolean = other is VirtualFileId && other.url == url
  override fun hashCode(): Int = url.hashCode()
  override fun toString(): String = "VirtualFileId($url)"
}

/** The id of this file. */
fun VirtualFile.rpcId(): VirtualFileId = VirtualFileId(url).also { it.localFile = this }

/** The file of this id, if it (still) exists. */
fun VirtualFileId.virtualFile(): VirtualFile? =
  localFile?.takeIf { it.isValid } ?: VirtualFileManager.getInstance().findFileByUrl(url)
