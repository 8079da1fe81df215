/*
 * Suppresses the YAML duplicated-keys inspection in Go-template-based files when the nearest YAML
 * mapping contains special Go template statements. Every other inspection ID, and every file of
 * another base language, gets no suppression, and no suppress quick fixes are offered.
 */
package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateLanguage
import com.intellij.codeInspection.InspectionSuppressor
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.kubernetes.containsSpecialGoTemplateStatements
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLMapping

private const val YAML_DUPLICATE_KEYS_INSPECTION_ID = "YAMLDuplicatedKeys"

class StandardYamlInspectionSuppressor : InspectionSuppressor {

  override fun isSuppressedFor(element: PsiElement, toolId: String) = when (toolId) {
    YAML_DUPLICATE_KEYS_INSPECTION_ID -> {
      val baseLanguage = element.containingFile.viewProvider.baseLanguage
      if (baseLanguage != GoTemplateLanguage.INSTANCE) {
        false
      } else {
        // Uses the element itself when it is a mapping, otherwise its nearest mapping ancestor;
        // with neither, nothing is suppressed.
        val mapping = element as? YAMLMapping ?: PsiTreeUtil.getParentOfType(element, YAMLMapping::class.java)
        mapping?.containsSpecialGoTemplateStatements() ?: false
      }
    }
    else -> false
  }

  override fun getSuppressActions(element: PsiElement?, toolId: String) = emptyArray<SuppressQuickFix>()
}
