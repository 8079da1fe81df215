/*
 * Wraps any SearchScope so it can be passed where a GlobalSearchScope is required, leaving every
 * file check to the wrapped scope.
 */
package com.intellij.kubernetes

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope

/**
 * Adapts the contains(file) method of any SearchScope to a GlobalSearchScope.
 */
class SearchScopeAdapter(private val scope : SearchScope) : GlobalSearchScope() {

  override fun contains(file: VirtualFile): Boolean = scope.contains(file)

  /**
   * Module and library checks always return true, so files are filtered only through contains.
   */
  override fun isSearchInModuleContent(aModule: Module): Boolean = true

  override fun isSearchInLibraries(): Boolean = true

}
