/*
 * Reports Go template string literals in Helm chart template files that name a template the
 * resolver cannot find, marking each as a weak warning. The visitor is called once per PSI
 * element, and only literals that pass both the file check and the reference check reach the
 * resolver lookup.
 */
package com.intellij.kubernetes.helm.inspections

import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.helm.i18n.ChartsGoTemplateBundle
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.kubernetes.helm.isChartsTemplateFile
import com.intellij.kubernetes.helm.isTemplateReference
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

class HelmUnknownTemplatesVisitor(private val resolver: HelmResolver, private val holder: ProblemsHolder) :
    PsiElementVisitor() {

    override fun visitElement(element: PsiElement) {
        if (element is GoTemplateStringLiteral) {
            val file = element.getContainingFile()

            // Both conditions must hold; any other string literal is silently skipped.
            if (isChartsTemplateFile(file.getVirtualFile()) && isTemplateReference(element)) {
                // A null result means no matching definition exists, so the literal itself is
                // highlighted.
                if (resolver.findTemplateDefinitionByReference(element) == null) {
                    holder.registerProblem(
                        element,
                        ChartsGoTemplateBundle.message("HelmUnknownTemplatesInspection.description.template"),
                        ProblemHighlightType.WEAK_WARNING
                    )
                }
            }
        }
    }
}
