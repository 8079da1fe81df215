/*
 * Builds a HelmFileViewProvider for each file, with YAML as the data language when the requested
 * language is HelmYamlLanguage.INSTANCE and plain text for any other language, including null.
 */
package com.intellij.kubernetes.helm

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.FileViewProviderFactory
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.YAMLLanguage

class HelmFileViewProviderFactory : FileViewProviderFactory {

  override fun createFileViewProvider(
    file: VirtualFile, language: Language?, manager: PsiManager, eventSystemEnabled: Boolean
  ): FileViewProvider {
    // The check uses identity, so only that exact singleton selects YAML.
    val providerLanguage = if (language === HelmYamlLanguage.INSTANCE) YAMLLanguage.INSTANCE else PlainTextLanguage.INSTANCE
    return HelmFileViewProvider(providerLanguage, manager, file, eventSystemEnabled)
  }

}
