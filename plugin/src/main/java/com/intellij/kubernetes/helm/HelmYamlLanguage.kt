/*
 * Declares the HelmYAML template language as a dialect of the Go template language, with
 * HelmYamlFileType as its associated file type.
 */
package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateLanguage
import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.psi.templateLanguages.TemplateLanguage

class HelmYamlLanguage : Language(GoTemplateLanguage.INSTANCE, "HelmYAML"), TemplateLanguage {
  companion object {
    val INSTANCE = HelmYamlLanguage()
  }

  override fun getAssociatedFileType(): LanguageFileType? = HelmYamlFileType.INSTANCE
}
