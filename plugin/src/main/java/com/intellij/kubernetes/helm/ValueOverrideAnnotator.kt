/*
 * Puts gutter markers on keys in Helm chart values files, linking each value to the values that
 * override it and to those it overrides. All work happens in the slow pass. collectSlowLineMarkers
 * checks that the batch belongs to a values file, and processElement maps each scalar key to its
 * chart path and resolves overriding and overridden objects. addMarker then records up to two
 * markers per key, each with a navigation handler listing the matching definition elements.
 */
package com.intellij.kubernetes.helm

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.icons.AllIcons
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.kubernetes.helm.model.resolveOverriddenObjects
import com.intellij.kubernetes.helm.model.resolveOverridingObjects
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.util.ConstantFunction
import javax.swing.Icon
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * Adds gutter icons to keys in Helm values files.
 * Gutter icons navigate to overriding/overridden values.
 */
class ValueOverrideAnnotator : LineMarkerProviderDescriptor() {
  override fun getIcon(): Icon = AllIcons.General.OverridenMethod
  override fun getName(): String = KubernetesBundle.message("ValueOverrideAnnotator.name")

  /**
   * Returns null so the fast pass produces nothing; every marker comes from
   * collectSlowLineMarkers.
   */
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? = null

  private fun processElement(element: PsiElement, result: MutableCollection<in LineMarkerInfo<*>>) {
    val definitionElement = element.parent
    // Only the key token of a YAMLKeyValue qualifies; value tokens, other tokens and leaves that
    // are not their parent's key are skipped, so each pair is handled once.
    if (element !is LeafPsiElement || element.elementType != YAMLTokenTypes.SCALAR_KEY || definitionElement !is YAMLKeyValue || definitionElement.key != element) return

    val helmResolver = HelmResolver.getInstance(element.project)
    // Keys the resolver cannot map to a chart path get no markers.
    val pathInChart = helmResolver.getPathInChartByDefinitionElement(definitionElement) ?: return

    val overridingObjects = resolveOverridingObjects(pathInChart)

    val overridingElements = overridingObjects.flatMap { it.definitionElements }
    val firstOverridingElement = overridingElements.firstOrNull()
    // A marker is added when at least one overriding definition exists; the click list keeps only
    // navigatable elements, so it can still be empty, which the empty message covers.
    if (firstOverridingElement != null) {
      addMarker(
        result, element,
        KubernetesBundle.message("ValueOverrideAnnotator.overriding.tooltip"),
        AllIcons.Gutter.OverridingMethod,
        ChartValuesOverrideNavigationHandler(
          element.project,
          KubernetesBundle.message("ValueOverrideAnnotator.overriding.list.title"),
          KubernetesBundle.message("ValueOverrideAnnotator.overriding.list.emptyMessage"),
          { overridingElements.filterIsInstance<NavigatablePsiElement>() }
        )
      )
    }

    val overriddenObjects = resolveOverriddenObjects(pathInChart)

    val overriddenElements = overriddenObjects.flatMap { it.definitionElements }
    // Same rule as the overriding marker, so a key can carry both markers at once.
    if (overriddenElements.isNotEmpty()) {
      addMarker(
        result, element,
        KubernetesBundle.message("ValueOverrideAnnotator.overridden.tooltip"),
        AllIcons.Gutter.OverridenMethod,
        ChartValuesOverrideNavigationHandler(
          element.project,
          KubernetesBundle.message("ValueOverrideAnnotator.overridden.list.title"),
          KubernetesBundle.message("ValueOverrideAnnotator.overridden.list.emptyMessage"),
          { overriddenElements.filterIsInstance<NavigatablePsiElement>() }
        )
      )
    }
  }

  override fun collectSlowLineMarkers(
    elements: List<PsiElement>,
    result: MutableCollection<in LineMarkerInfo<*>>
  ) {
    // The values-file test runs once, on the first element's file, and decides for the whole
    // batch; an empty list adds nothing.
    if (elements.firstOrNull()?.let { Chart.isValuesFile(it.getVfsFile()) } == true) {
      elements.forEach { processElement(it, result) }
    }
  }

  private fun addMarker(
    result: MutableCollection<in LineMarkerInfo<*>>,
    element: PsiElement,
    toolTip: String,
    icon: Icon,
    navHandler: GutterIconNavigationHandler<LeafPsiElement>
  ) {
    // The cast holds because processElement returns early for anything that is not a
    // LeafPsiElement. The marker spans the key's text, is right-aligned, and shows a fixed
    // tooltip. Its trailing supplier returns an empty string.
    result += LineMarkerInfo(
      element as LeafPsiElement, element.textRange, icon,
      ConstantFunction(toolTip),
      navHandler,
      GutterIconRenderer.Alignment.RIGHT
    ) { "" }
  }
}
