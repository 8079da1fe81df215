/*
 * Supplies the usage-view type label for YAML documents and key-value pairs that ChartManager
 * recognizes as part of a chart definition. The element kind is checked first, then a chart
 * lookup, and a localized title comes back only for UsageViewTypeLocation; all other cases return
 * null.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.components.service
import com.intellij.psi.ElementDescriptionLocation
import com.intellij.psi.ElementDescriptionProvider
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageViewTypeLocation
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue

class ChartElementDescriptionProvider : ElementDescriptionProvider {

  override fun getElementDescription(element: PsiElement, location: ElementDescriptionLocation): String? {
    if (element !is YAMLDocument && element !is YAMLKeyValue) return null

    val chartManager = element.project.service<ChartManager>()
    // Only whether a chart is found matters here, so elements outside any chart definition get no
    // label.
    chartManager.findChartByDefinitionElement(element) ?: return null

    return when (element) {
      is YAMLDocument -> if (location is UsageViewTypeLocation) KubernetesBundle.message("ChartElementDescriptionProvider.helm.object.title") else null
      is YAMLKeyValue -> if (location is UsageViewTypeLocation) KubernetesBundle.message("ChartElementDescriptionProvider.helm.value.title") else null
      else -> null
    }
  }

}
