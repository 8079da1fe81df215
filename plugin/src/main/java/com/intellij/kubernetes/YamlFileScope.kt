/*
 * Search scope over module content and libraries that holds files whose extension is yaml or yml,
 * in any letter case.
 */
package com.intellij.kubernetes

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import java.util.Locale

class YamlFileScope : GlobalSearchScope() {
  /**
   * Lowercasing the extension first makes names such as app.YML match.
   */
  override fun contains(file: VirtualFile): Boolean = listOf("yaml", "yml").contains(
    FileUtil.getExtension(file.nameSequence).toString().lowercase(Locale.getDefault()))

  override fun isSearchInModuleContent(aModule: Module): Boolean = true

  override fun isSearchInLibraries(): Boolean = true
}
