/*
 * A search scope whose membership comes only from a file predicate, and which covers both module
 * content and libraries.
 */
package com.intellij.kubernetes

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope

class PredicateSearchScope(private val predicate: (VirtualFile) -> Boolean) : GlobalSearchScope() {
  override fun contains(file: VirtualFile) = predicate(file)

  override fun isSearchInModuleContent(aModule: Module) = true

  override fun isSearchInLibraries() = true
}
