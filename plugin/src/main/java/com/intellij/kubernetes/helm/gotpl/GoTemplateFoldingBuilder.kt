/*
 * Builds editor folds over Go template field chains in Helm chart templates, showing the chart
 * value a chain resolves to as the placeholder. The outermost chains are resolved to a chart path
 * through HelmGoTemplateResolver and then to effective definitions. A fold is added only when all
 * definitions render to one identical text. Each fold's placeholder and collapsed state are set on
 * its descriptor, and it depends on the chart modification tracker.
 */
package com.intellij.kubernetes.helm.gotpl

import com.goide.template.psi.GoTemplateFieldChainExpr
import com.goide.template.psi.GoTemplatePipeline
import com.goide.template.psi.GoTemplatePipelineStatement
import com.intellij.kubernetes.config.KubernetesFoldingSettings
import com.intellij.kubernetes.helm.isChartsTemplateElement
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.kubernetes.helm.model.resolveEffectiveObjects
import com.intellij.lang.ASTNode
import com.intellij.lang.folding.CustomFoldingBuilder
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

@Suppress("UnstableApiUsage")
class GoTemplateFoldingBuilder : CustomFoldingBuilder() {

  override fun buildLanguageFoldRegions(descriptors: MutableList<FoldingDescriptor>, root: PsiElement, document: Document, quick: Boolean) {
    // Quick passes are skipped, except in unit test mode.
    if (quick && !ApplicationManagerEx.getApplicationEx().isUnitTestMode) return
    if (!root.isChartsTemplateElement()) return

    val collapseByDefault = KubernetesFoldingSettings.getInstance().COLLAPSE_HELM_VALUES
    // Taking only outermost chains gives one fold per chain instead of one per nested sub-chain.
    val foldableChains = PsiTreeUtil.collectElements(root) { element ->
      element is GoTemplateFieldChainExpr && element.parent !is GoTemplateFieldChainExpr
    }
    foldableChains.forEach { element ->
      val ownerChart: GoTemplateFieldChainExpr = element as GoTemplateFieldChainExpr
      val chartNode = ownerChart.node

      val path = root.project.service<HelmGoTemplateResolver>().getPathInChartByGoTemplateReference(ownerChart.identifier)
      if (path != null) {
        val renderings = resolveEffectiveObjects(path)
        if (renderings != null) {

          val texts = renderings
            .flatMap { it.definitionElements }
            .mapNotNull { makeElementText(it) }
          // Two values rendering "1" and "2" give no fold, while two "1"s fold as "1"; no
          // renderable definitions also gives no fold.
          val uniqueText = texts.distinct().singleOrNull()
          if (uniqueText != null) {
            // Blank values are quoted so the placeholder stays visible.
            val text = if (uniqueText.isBlank()) "\"$uniqueText\"" else uniqueText

            val parent = ownerChart.parent as? GoTemplatePipeline
            val hasSingleExpr = parent?.expressionList?.size == 1
            // A chain that is its pipeline's only expression folds the whole enclosing statement
            // range; otherwise only the chain folds.
            val range = if (hasSingleExpr && ownerChart.parent.parent is GoTemplatePipelineStatement) ownerChart.parent.parent.textRange else ownerChart.textRange

            // When the setting is on, only folds whose first definition is a scalar start
            // collapsed; other values start expanded.
            val collapsed = if (collapseByDefault) {
              val firstDefinition = renderings.flatMap { it.definitionElements }.firstOrNull()
              (firstDefinition as? YAMLKeyValue)?.value is YAMLScalar
            } else {
              false
            }

            descriptors.add(
              FoldingDescriptor(
                chartNode,
                range,
                null,  // no folding group
                text,
                collapsed,
                setOf(root.project.service<HelmResolver>().chartModificationTracker)
              )
            )
          }
        }
      }
    }
  }


  /**
   * These defaults are unused because each descriptor carries its own placeholder and collapsed
   * state.
   */
  override fun getLanguagePlaceholderText(node: ASTNode, range: TextRange): String? = null

  override fun isRegionCollapsedByDefault(node: ASTNode): Boolean = false

  /**
   * Scalars are cut to 40 characters with an ellipsis, and a key without a value yields "". Other
   * values or elements yield null and are dropped.
   */
  private fun makeElementText(element: PsiElement): String? = when {
    element is YAMLKeyValue -> when (val value = element.value) {
      is YAMLScalar -> StringUtil.shortenTextWithEllipsis(element.valueText, 40, 0)
      null -> ""
      else -> null
    }
    else -> null
  }

}
