/*
 * Each file's membership is decided from its PSI, so every check asks the PSI manager for that
 * file.
 */
package com.intellij.kubernetes

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope

/**
 * Restricts the search to kustomization files in module content.
 */
class PatchSearchScope(private val psiManager: PsiManager) : GlobalSearchScope() {
  /**
   * A null result from findFile is passed as is to isKustomizationPsiFile.
   */
  override fun contains(file: VirtualFile): Boolean = isKustomizationPsiFile(psiManager.findFile(file))

  override fun isSearchInModuleContent(aModule: Module): Boolean = true
  /**
   * Kustomization files inside libraries are left out.
   */
  override fun isSearchInLibraries(): Boolean = false
}
