/*
 * Describes a spec loaded from a local file, labelled by an optional moniker and compared only by
 * its file.
 */
package com.intellij.kubernetes.model

import com.intellij.openapi.vfs.VirtualFile

class ExternalSpecInfo(public val localFile: VirtualFile,
                       private val fileMoniker: String?) {
  /**
   * Falls back to the file's string form when no moniker is given.
   */
  public val description: String
    get() {
      return (fileMoniker ?: localFile.toString())
    }

  override fun toString(): String {
    return description
  }

  /**
   * Moniker is ignored, so two infos for the same file are equal even with different labels,
   * matching hashCode.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }

    if (javaClass != other?.javaClass) {
      return false
    }

    other as ExternalSpecInfo
    if (localFile != other.localFile) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    return localFile.hashCode()
  }
}
