/*
 * Reports Go template identifiers in chart template files that the Helm resolver cannot resolve,
 * as weak warnings. The visitor checks only IDENTIFIER tokens in files that isChartsTemplateFile
 * accepts. It skips standard function names written as literals. For the rest it extracts the
 * identifier and resolves the reference, and a null object registers a problem.
 */
package com.intellij.kubernetes.helm.inspections

import com.goide.template.GoTemplateTypes
import com.goide.template.psi.GoTemplateLiteral
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.helm.isChartsTemplateFile
import com.intellij.kubernetes.helm.isStandardGoTemplateFunction
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

/**
 * Inspection that warns when a referenced objects (e.g. {{ .Values.testValue }}) can not be resolved in chart
 * (no chart defines a value for testValue)
 */
class HelmUnknownValuesInspection : LocalInspectionTool() {

    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        // The resolver is fetched once per visitor and shared by every element it visits.
        val resolver = HelmResolver.getInstance(holder.project)
        return object : PsiElementVisitor() {
            override fun visitElement(element: PsiElement?) {
                if (element != null && element.node.elementType == GoTemplateTypes.IDENTIFIER) {
                    val containingFile = element.containingFile
                    if (isChartsTemplateFile(containingFile.virtualFile)) {
                        // don't check indirect function usages (e.g. {{ "myFunction" | include }}
                        if (element.parent is GoTemplateLiteral && isStandardGoTemplateFunction(element.text))
                            return

                        val id = resolver.extractIdentifier(element)
                        // When extractIdentifier returns null there is nothing to report, so no
                        // warning is raised.
                        if (id != null) {
                            val obj = resolver.resolveObjectByReference(element)
                            if (obj == null) {
                                // The problem is attached to the extracted identifier element
                                // rather than to the visited token.
                                holder.registerProblem(id, "Unknown identifier", ProblemHighlightType.WEAK_WARNING)
                            }
                        }
                    }
                }
            }
        }
    }
}
