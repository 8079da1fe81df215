/*
 * Hides the YAML plugin's duplicated-keys warning in files whose base language is Go Template, but
 * only when the enclosing YAML mapping contains special Go template statements. Every other
 * inspection passes through, and no suppress actions are offered.
 */
package com.intellij.kubernetes.helm.gotpl.inspections

import com.goide.template.GoTemplateLanguage
import com.intellij.codeInspection.InspectionSuppressor
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.kubernetes.containsSpecialGoTemplateStatements
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * Disable warnings from the standard yaml plugin that are not valid for Go Template.
 */
class StandardYamlInspectionSuppressor : InspectionSuppressor {
    override fun isSuppressedFor(element: PsiElement, toolId: String): Boolean {
        // Only the "YAMLDuplicatedKeys" tool id can be suppressed; any other id returns false.
        return if (toolId == "YAMLDuplicatedKeys") {
            element.containingFile.viewProvider.baseLanguage == GoTemplateLanguage.INSTANCE
                    && toYAMLMapping(element)?.containsSpecialGoTemplateStatements() == true
        } else false
    }

    /**
     * Uses the element itself if it is a mapping, else its nearest mapping ancestor; outside any
     * mapping this is null, and nothing is suppressed.
     */
    private fun toYAMLMapping(element: PsiElement) =
        element as? YAMLMapping ?: PsiTreeUtil.getParentOfType(element, YAMLMapping::class.java)

    override fun getSuppressActions(element: PsiElement?, toolId: String): Array<SuppressQuickFix> = emptyArray()
}
