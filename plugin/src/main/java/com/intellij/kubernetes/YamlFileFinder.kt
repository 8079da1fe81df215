/*
 * Resolves a virtual file to its YAML PSI tree through the PSI manager. It gives null when there
 * is no PSI file or no YAML view of it.
 */
package com.intellij.kubernetes

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.psi.YAMLFile

private class YamlFileFinder(private val psiManager: PsiManager) : (VirtualFile) -> YAMLFile? {
  override fun invoke(it: VirtualFile) = psiManager.findFile(it)?.viewProvider?.getPsi(YAMLLanguage.INSTANCE) as? YAMLFile
}
