/*
 * Models a read-only, in-memory directory tree in which each directory links to its parent and
 * keeps its children in a concurrent map keyed by name. mkdir and touch add children through
 * computeIfAbsent, so a repeated name yields the existing child. Reading or writing content
 * throws, because a directory holds no bytes.
 */
package com.intellij.kubernetes.view.vfs

import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFileBase
import com.intellij.util.LocalTimeCounter
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import com.intellij.util.containers.toArray
import org.jetbrains.yaml.YAMLFileType
import java.io.InputStream
import java.io.OutputStream
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap

class KubernetesVirtualDirectory(
  name: String,
  private val parent: KubernetesVirtualDirectory?
) :
  LightVirtualFileBase(
    name,
    UnknownFileType.INSTANCE,
    LocalTimeCounter.currentTime()
  )
{
  private val children = ConcurrentHashMap<String, LightVirtualFileBase>(1)

  init {
    // The override below ignores false, so the base setter is called to actually clear the
    // writable flag.
    super.setWritable(false)
  }

  override fun getParent(): KubernetesVirtualDirectory? = parent

  override fun getChildren(): Array<VirtualFile> = children.values.toArray(VirtualFile.EMPTY_ARRAY)

  override fun equals(other: Any?): Boolean {
    // Parent equality recurses to the root, so two separately built paths with the same names
    // compare equal.
    return this === other || other is KubernetesVirtualDirectory && name == other.name && parent == other.parent
  }

  override fun hashCode(): Int = Objects.hash(name, parent)

  override fun isDirectory() = true

  override fun setWritable(writable: Boolean) {
    if (writable) throw UnsupportedOperationException()
  }

  override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
    throw UnsupportedOperationException()
  }

  override fun contentsToByteArray(): ByteArray {
    throw UnsupportedOperationException()
  }

  override fun getInputStream(): InputStream {
    throw UnsupportedOperationException()
  }

  @RequiresWriteLock
  fun mkdir(name: String): KubernetesVirtualDirectory {
    // If the name already belongs to a file, the cast fails and an IllegalArgumentException is
    // thrown.
    return children.computeIfAbsent(name) { KubernetesVirtualDirectory(name, this) } as? KubernetesVirtualDirectory
           ?: throw IllegalArgumentException("$name: File exists")
  }

  @RequiresWriteLock
  fun touch(name: String, fileType: LanguageFileType = YAMLFileType.YML): LightVirtualFileBase {
    // A repeated name returns the existing child, which may be a directory or a file of another
    // type.
    return children.computeIfAbsent(name) { KubernetesVirtualFile(this, name, fileType) }
  }
}
