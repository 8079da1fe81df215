/*
 * Visits every PSI element and reports an identifier token of a chart template file when the
 * resolver resolves it to no object. Standard Go template functions written as literals are
 * skipped before any resolution. The warning is placed on the element extractIdentifier returns,
 * which may differ from the visited token.
 */
package com.intellij.kubernetes.helm.gotpl.inspections

import com.goide.template.GoTemplateTypes
import com.goide.template.psi.GoTemplateLiteral
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.kubernetes.helm.isStandardGoTemplateFunction
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

/**
 * Flags the identifiers of a chart's template files that resolve to no value, object or function of the chart,
 * as weak warnings.
 */
class HelmUnknownValuesVisitor(private val resolver: HelmGoTemplateResolver,
                               private val holder: ProblemsHolder) : PsiElementVisitor() {

  override fun visitElement(element: PsiElement) {
    // All three conditions must hold before the resolver is called: an identifier token, a chart
    // template file, and not a standard function name inside a literal.
    if (element.node.elementType == GoTemplateTypes.IDENTIFIER &&
        Chart.isChartsTemplateFile(element.containingFile.virtualFile) &&
        !(element.parent is GoTemplateLiteral && isStandardGoTemplateFunction(element.text))) {
      // An identifier the resolver can't extract is never reported.
      val id = resolver.extractIdentifier(element) ?: return
      if (resolver.resolveObjectsByReference(element).isEmpty()) {
        holder.registerProblem(id, KubernetesBundle.message("HelmUnknownValuesInspection.description.template"),
                               ProblemHighlightType.WEAK_WARNING)
      }
    }
  }
}
