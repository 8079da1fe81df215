/*
 * Search scope over module content and libraries that leaves out only files of the given Helm
 * template type.
 */
package com.intellij.kubernetes

import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope

class NonHelmTemplateScope(private val helmTemplateFileType: LanguageFileType) : GlobalSearchScope() {
  /**
   * The check uses file type alone, not extension or location, and accepts every other type.
   */
  override fun contains(file: VirtualFile): Boolean =
    !FileTypeManager.getInstance().isFileOfType(file, helmTemplateFileType)

  override fun isSearchInModuleContent(aModule: Module): Boolean = true

  override fun isSearchInLibraries(): Boolean = true
}
