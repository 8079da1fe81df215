/*
 * Gives one Helm document two PSI trees: a Go template tree as the base language and a tree in the
 * data language supplied by the caller. createFile parses the data-language view through
 * TEMPLATE_DATA, which keeps only the TEXT tokens outside directives and puts TEMPLATE_FRAGMENT in
 * place of each directive.
 */
package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateLanguage
import com.goide.template.GoTemplateTypes
import com.goide.template.psi.GoTemplateTokenType
import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.templateLanguages.TemplateDataElementType
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider

class HelmFileViewProvider(
  private val dataLanguage: Language,
  manager: PsiManager,
  file: VirtualFile,
  eventSystemEnabled: Boolean
) : MultiplePsiFilesPerDocumentFileViewProvider(manager, file, eventSystemEnabled), TemplateLanguageFileViewProvider {

  /**
   * getLanguages returns this set, and the platform asks createFile for a tree in each of its two
   * languages.
   */
  private val LANGUAGES = mutableSetOf(dataLanguage, GoTemplateLanguage.INSTANCE)

  override fun getTemplateDataLanguage() = dataLanguage

  override fun getLanguages() = LANGUAGES

  override fun getBaseLanguage() = GoTemplateLanguage.INSTANCE

  /**
   * A copy keeps the same data language but is always created with PSI events disabled.
   */
  override fun cloneInner(fileCopy: VirtualFile): MultiplePsiFilesPerDocumentFileViewProvider {
    return HelmFileViewProvider(dataLanguage, manager, fileCopy, false)
  }

  companion object {
    private val TEMPLATE_FRAGMENT = GoTemplateTokenType("GoTemplateFragmentElementType")
    /**
     * TEXT is the token type that holds outer text, and TEMPLATE_FRAGMENT stands in for each
     * template part.
     */
    private val TEMPLATE_DATA = TemplateDataElementType("GoTemplateTextElementType",
      GoTemplateLanguage.INSTANCE, GoTemplateTypes.TEXT, TEMPLATE_FRAGMENT)
  }

  override fun createFile(lang: Language): PsiFile? {
    val definition = LanguageParserDefinitions.INSTANCE.forLanguage(lang)
    return if (definition != null) {
      if (lang == getTemplateDataLanguage()) {
        // The data-language file only sees the text outside the template directives
        val file = definition.createFile(this) as PsiFileImpl
        file.contentElementType = TEMPLATE_DATA
        file
      } else {
        super.createFile(lang)
      }
    } else {
      // A language with no registered parser definition gets no PSI file.
      null
    }
  }
}
