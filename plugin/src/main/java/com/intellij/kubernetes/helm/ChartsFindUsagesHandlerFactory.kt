/*
 * Hooks Helm elements into Find Usages by leaving every decision to the project's HelmResolver. An
 * element can be searched only when the resolver marks it as a usage target. A handler is built
 * only when the element maps to a resolve target, either from a declaration element or by
 * resolving its path in a chart definition. The handler returns the element itself as a secondary
 * element only when that target is a YAMLKeyValue that is also a usage target.
 */
package com.intellij.kubernetes.helm

import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.kubernetes.helm.model.HelmResolveTarget
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.kubernetes.helm.model.resolveTarget
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLKeyValue

class ChartsFindUsagesHandlerFactory : FindUsagesHandlerFactory() {

  override fun canFindUsages(element: PsiElement): Boolean {
    val resolver = element.project.service<HelmResolver>()
    return resolver.isUsageTarget(element)
  }

  override fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler? {
    val navigationTarget = getNavigationTargetByNonUsageElement(element) ?: return null
    return object : FindUsagesHandler(element) {
      override fun getSecondaryElements(): Array<PsiElement> {
        val resolver = myElement.project.service<HelmResolver>()
        return when {
          (navigationTarget as? YAMLKeyValue)?.let { resolver.isUsageTarget(it) } == true -> arrayOf(myElement)
          else -> arrayOf()
        }

      }
    }
  }

  private fun getNavigationTargetByNonUsageElement(element: PsiElement): HelmResolveTarget? {
    val resolver = element.project.service<HelmResolver>()
    // The declaration lookup takes priority, and the chart-path lookup runs only when it returns
    // null.
    return resolver.getResolveTargetByDeclarationElement(element)
           ?:
           resolver.getPathInChartByDefinitionElement(element)
             ?.let { pathInChart -> resolveTarget(pathInChart) }
  }

}
