/*
 * Reports Go template identifiers in Helm chart template files as weak warnings when the resolver
 * cannot link them to any object. Each visited element must be an identifier token in a chart
 * template file before the resolver is consulted.
 */
package com.intellij.kubernetes.helm.inspections

import com.goide.template.GoTemplateTypes
import com.goide.template.psi.GoTemplateLiteral
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.helm.isChartsTemplateFile
import com.intellij.kubernetes.helm.i18n.ChartsGoTemplateBundle
import com.intellij.kubernetes.helm.isStandardGoTemplateFunction
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

class HelmUnknownValuesVisitor(private val resolver: HelmResolver,
                               private val holder: ProblemsHolder): PsiElementVisitor() {

  override fun visitElement(element: PsiElement) {
    if (element.node.elementType == GoTemplateTypes.IDENTIFIER &&
        element.containingFile.virtualFile.isChartsTemplateFile() &&
        !(element.parent is GoTemplateLiteral && isStandardGoTemplateFunction(element.text))) {
      // If the resolver extracts no identifier, nothing is reported.
      val id = resolver.extractIdentifier(element) ?: return
      if (resolver.resolveObjectByReference(element) == null) {
        // The warning is placed on the extracted identifier rather than on the raw token.
        holder.registerProblem(id, ChartsGoTemplateBundle.message("HelmUnknownValuesInspection.description.template"),
                               ProblemHighlightType.WEAK_WARNING)
      }
    }
  }
}
