/*
 * Extends the generic definition's validation of a map-like resource with two checks. The first
 * reports entries whose key appears in both the string section and the binary or encoded section,
 * and offers a fix that deletes the entry. The second reports unquoted plain values under the
 * string data key, and offers a fix that adds quotes. Nearby Go template elements decide whether
 * that second check applies. The adapter supplies the section keys, the resource kind and the
 * entry lookup.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.kubernetes.containsOtherLanguageElement
import com.intellij.kubernetes.containsSpecialGoTemplateStatements
import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.getOtherLanguageElementFromSiblingIfAny
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.PostprocessReformattingAspect
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.getElementType
import com.intellij.refactoring.suggested.startOffset
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.inspections.YAMLAddQuoteQuickFix
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLValue
import org.jetbrains.yaml.psi.impl.YAMLPlainTextImpl

class MapResourceValidator(
  typeName: String,
  specInfo: ModelData.SpecInfo?,
  private val adapter: InSourcesMapResourceDataAdapter
) : GenericKubernetesModelDefinition(typeName, specInfo) {

  override fun validateValue(value: YAMLValue, problemsHolder: ProblemsHolder) {
    super.validateValue(value, problemsHolder)

    // Only mappings are checked, and mappings holding special Go template statements are skipped
    // entirely.
    if (value !is YAMLMapping) return
    if (value.containsSpecialGoTemplateStatements()) return

    // keys that appear in both the string and the binary/encoded data sections are duplicates
    val stringData = adapter.findMappingKeyValues(value, adapter.stringDataKey).associateBy { it.getEffectiveKeyText() }.toMutableMap()
    val binaryData = adapter.findMappingKeyValues(value, adapter.binaryOrEncodedDataKey).associateBy { it.getEffectiveKeyText() }.toMutableMap()
    // After both retainAll calls, each map holds only keys found in both sections. For example,
    // stringData {a, b} and binaryData {b, c} both shrink to {b}, so both b entries are reported.
    stringData.keys.retainAll(binaryData.keys)
    binaryData.keys.retainAll(stringData.keys)
    (stringData.values + binaryData.values).forEach { keyValue ->
      problemsHolder.registerProblem(
        keyValue.key!!,
        KubernetesBundle.message("MapObjectValidator.duplicate.entry", adapter.resourceKind),
        ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
        object : LocalQuickFixOnPsiElement(keyValue) {
          override fun getFamilyName() = KubernetesBundle.message("MapObjectValidator.quickfix.name")
          override fun getText() = familyName
          override fun invoke(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement) {
            val yamlKeyValue = startElement as YAMLKeyValue
            // Post-processing formatting is turned off while the surrounding whitespace and then
            // the entry itself are deleted.
            PostprocessReformattingAspect.getInstance(project).disablePostprocessFormattingInside {
              YAMLUtil.deleteSurroundingWhitespace(yamlKeyValue)
              yamlKeyValue.delete()
            }
          }
        }
      )
    }

    adapter.findMappingKeyValues(value, adapter.stringDataKey).asSequence()
      .mapNotNull { keyValue ->
        val yamlValue = keyValue.value
        // A sibling element from another language counts only when its language id is GoTemplate.
        val goTemplateElement = keyValue.getOtherLanguageElementFromSiblingIfAny()?.takeIf { isGoTemplateElement(it) }
        // With no YAML value, the Go template element itself is reported unless it calls quote.
        // With a value, only a plain-text scalar that has no Go template sibling or inner part is
        // reported.
        if (yamlValue == null) {
          goTemplateElement?.takeIfNoQuoteFunctionInside()
        }
        else {
          if (goTemplateElement == null && !yamlValue.containsOtherLanguageElement { isGoTemplateElement(it) }) {
            yamlValue as? YAMLPlainTextImpl
          }
          else {
            null
          }
        }
      }
      .forEach { yamlValue ->
        problemsHolder.registerProblem(
          yamlValue,
          KubernetesBundle.message("MapObjectValidator.unquoted.value.entry", adapter.stringDataKey),
          ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
          YAMLAddQuoteQuickFix(yamlValue, KubernetesBundle.message("MapObjectValidator.unquoted.value.quickfix.name"))
        )
      }
  }

  // returns null when the enclosing Go template statement already calls the "quote" function
  private fun OuterLanguageElement.takeIfNoQuoteFunctionInside(): OuterLanguageElement? {
    // When the file, the GoTemplate language or the element at this offset can't be found, the
    // element is returned and stays reported.
    val virtualFile = this.getVfsFile() ?: return this
    val goLanguage = Language.findLanguageByID("GoTemplate") ?: return this
    val findElementAt = manager.findViewProvider(virtualFile)?.findElementAt(startOffset, goLanguage) ?: return this
    // Collects every IDENTIFIER token under the parent of the GoTemplate element at this offset
    // and checks whether any of them reads quote.
    return if (PsiTreeUtil.collectElements(findElementAt.parent) { it.getElementType()?.debugName == "IDENTIFIER" }.any { it?.text == "quote" }) {
      null
    }
    else this
  }


  private fun isGoTemplateElement(it: OuterLanguageElement) = it.getElementType()?.language?.id == "GoTemplate"

}
