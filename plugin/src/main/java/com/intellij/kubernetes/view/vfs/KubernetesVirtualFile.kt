package com.intellij.kubernetes.view.vfs

import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.testFramework.LightVirtualFile

/**
 * In-memory file of a [KubernetesVirtualDirectory]; starts empty and keeps the content written to it.
 */
class KubernetesVirtualFile(
  private val parent: KubernetesVirtualDirectory,
  name: String,
  fileType: LanguageFileType
) : LightVirtualFile(name, fileType, "") {

  override fun getParent(): KubernetesVirtualDirectory = parent
}
