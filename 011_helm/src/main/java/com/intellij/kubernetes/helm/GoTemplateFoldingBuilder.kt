/*
 * Builds editor folds that replace each Go-template field chain in a chart template file with the
 * chart value it resolves to. Only full passes run, and only for files accepted by
 * isChartsTemplateFile. Only outermost chains are collected, and each is resolved through
 * HelmResolver. The resolved definition sets both the placeholder text and whether the fold starts
 * collapsed. Every descriptor depends on the resolver's chartModificationTracker, so folds are
 * rebuilt when that tracker changes.
 */
package com.intellij.kubernetes.helm

import com.goide.template.psi.GoTemplateFieldChainExpr
import com.goide.template.psi.GoTemplatePipeline
import com.goide.template.psi.GoTemplatePipelineStatement
import com.intellij.kubernetes.config.KubernetesFoldingSettings
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.lang.ASTNode
import com.intellij.lang.folding.CustomFoldingBuilder
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

class GoTemplateFoldingBuilder: CustomFoldingBuilder() {
  override fun isRegionCollapsedByDefault(node: ASTNode): Boolean {
    // handled in buildLanguageFoldRegions override
    return false
  }

  override fun getLanguagePlaceholderText(node: ASTNode, range: TextRange): String? {
    // handled in buildLanguageFoldRegions override
    return null
  }

  override fun buildLanguageFoldRegions(descriptors: MutableList<FoldingDescriptor>,
                                        root: PsiElement,
                                        document: Document,
                                        quick: Boolean) {
    // Quick passes return no folds, so resolving values through HelmResolver happens only in the
    // full pass.
    if (quick || !isChartsTemplateFile(getVfsFile(root))) {
      return
    }

    // replace Go-Template expression with charts value

    val collapseExpressions = KubernetesFoldingSettings.getInstance().COLLAPSE_HELM_VALUES
    // Taking only chains whose parent is not itself a chain gives one fold per `.Values.a.b`
    // instead of one per nested segment.
    for (expr in PsiTreeUtil.collectElements(root) {
      it is GoTemplateFieldChainExpr && it.parent !is GoTemplateFieldChainExpr
    }) {
      expr as GoTemplateFieldChainExpr

      val resolver = HelmResolver.getInstance(root.project)

      val chartDefinition = resolver.resolveEffectiveObjectByReference(expr.identifier)
      // A scalar value becomes its text cut to 40 characters with a trailing ellipsis, so a
      // 50-character value shows 39 characters plus the ellipsis. A key with no value becomes ""
      // and later "<empty value>", and any other value becomes "<object>". A definition that is
      // not a YAMLKeyValue makes `continue` skip this expression with no fold.
      val value = if (chartDefinition == null) "<unresolved>" else when (val dv = chartDefinition.definingElement) {
        is YAMLKeyValue ->
        when (dv.value) {
          is YAMLScalar -> StringUtil.shortenTextWithEllipsis(dv.valueText, 40, 0)
          null -> ""
          else -> "<object>"
        }
        else -> continue
      }
      val placeholderText = value.ifBlank { "<empty value>" }

      // When the chain is the only expression of a pipeline that sits directly in a pipeline
      // statement, the whole statement is folded instead of just the chain.
      val rangeToFold = if (expr.parent is GoTemplatePipeline && (expr.parent as GoTemplatePipeline).expressionList.size == 1
          && expr.parent.parent is GoTemplatePipelineStatement) expr.parent.parent.textRange else expr.textRange

      val node = expr.node

      // The fold starts collapsed only when the setting is on and the value is a scalar, so
      // unresolved and mapping-valued references stay expanded.
      val defaultCollapse = collapseExpressions
          // explicitly not true for `.global` or `.some.nested.children` references
         && (chartDefinition?.definingElement as? YAMLKeyValue)?.value is YAMLScalar

      descriptors.add(FoldingDescriptor(node, rangeToFold, null, placeholderText, defaultCollapse,
          setOf(resolver.chartModificationTracker)))
    }
  }
}
