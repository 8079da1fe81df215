/*
 * Suppresses the YAML duplicate-keys inspection in files whose base language is Go template, but
 * only for mappings that containsSpecialGoTemplateStatements accepts. Every other inspection id is
 * never suppressed, and no suppress actions are offered.
 */
package com.intellij.kubernetes.helm.inspections

import com.goide.template.GoTemplateLanguage
import com.intellij.codeInspection.InspectionSuppressor
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.kubernetes.containsSpecialGoTemplateStatements
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLMapping

private const val YAML_DUPLICATE_KEYS_INSPECTION_ID = "YAMLDuplicatedKeys"

class StandardYamlInspectionSuppressor : InspectionSuppressor {

  override fun isSuppressedFor(element: PsiElement, toolId: String): Boolean {
    return when (toolId) {
      YAML_DUPLICATE_KEYS_INSPECTION_ID -> {
        val viewProvider = element.containingFile.viewProvider
        // Plain YAML files keep the duplicate-keys inspection.
        if (viewProvider.baseLanguage != GoTemplateLanguage.INSTANCE) {
          false
        } else {
          // Uses the element itself if it is a mapping, otherwise its nearest enclosing mapping;
          // with no mapping the result is false.
          val mapping = element as? YAMLMapping ?: PsiTreeUtil.getParentOfType(element, YAMLMapping::class.java)
          mapping?.let { containsSpecialGoTemplateStatements(it) } ?: false
        }
      }
      else -> false
    }
  }

  /**
   * An empty array means no suppress quick fixes are offered.
   */
  override fun getSuppressActions(element: PsiElement?, toolId: String): Array<SuppressQuickFix> {
    return arrayOf()
  }

}
