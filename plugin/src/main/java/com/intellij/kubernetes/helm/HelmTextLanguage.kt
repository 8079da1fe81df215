/*
 * Declares the Helm text template language as a dialect of the Go template language, tied back to
 * HelmTextFileType through getAssociatedFileType.
 */
package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateLanguage
import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.psi.templateLanguages.TemplateLanguage

class HelmTextLanguage : Language(GoTemplateLanguage.INSTANCE, "HelmTEXT"), TemplateLanguage {
  companion object {
    val INSTANCE = HelmTextLanguage()
  }

  override fun getAssociatedFileType(): LanguageFileType? {
    return HelmTextFileType.INSTANCE
  }
}
