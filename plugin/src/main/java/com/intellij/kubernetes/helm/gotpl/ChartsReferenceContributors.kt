/*
 * Supplies PSI patterns that match elements of chart template files and template name literals
 * with a known definition, and builds references from a template name literal to the name literal
 * of its define statement. createTemplateReference tries the define-name case first, then filters
 * with isTemplateReference, and only then asks HelmGoTemplateResolver for the definition. The
 * patterns keep no state and run their conditions on each element tested.
 */
package com.intellij.kubernetes.helm.gotpl

import com.goide.template.psi.GoTemplateDefineStatement
import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.kubernetes.helm.getTemplateDefinition
import com.intellij.kubernetes.helm.isChartsTemplateElement
import com.intellij.kubernetes.helm.isTemplateReference
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext

/**
 * The condition runs isChartsTemplateElement on each element tested, so any pattern combined with
 * this one matches only inside chart template files.
 */
internal val chartsTemplateFilePattern: PsiElementPattern.Capture<PsiElement> =
  PlatformPatterns.psiElement().with(object : PatternCondition<PsiElement>("from-charts-template-file") {
    override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
      return element.isChartsTemplateElement()
    }
  })

/**
 * Matches a string literal in a chart template file only when getTemplateDefinition finds a
 * definition for it; the type check inside the condition guards the call.
 */
val templateDefinitionPattern: ElementPattern<out PsiElement> = PlatformPatterns.psiElement(GoTemplateStringLiteral::class.java)
  .and(chartsTemplateFilePattern).with(object : PatternCondition<PsiElement>("from-charts-template-definition") {
    override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
      // Only string literals for which a template definition is found match this pattern.
      return if (element is GoTemplateStringLiteral) getTemplateDefinition(element) != null else false
    }
  })

/**
 * Returns null for a literal that is neither a define name nor a template reference, or whose
 * definition the resolver can't find. The define check comes before isTemplateReference, so a
 * definition name resolves to itself whatever that filter says.
 */
fun createTemplateReference(ref: GoTemplateStringLiteral): PsiReference? {
  val parentDefine = PsiTreeUtil.getParentOfType(ref, GoTemplateDefineStatement::class.java)
  // The name literal of a define statement refers to itself, so it resolves without asking the
  // resolver.
  if (parentDefine != null && parentDefine.stringLiteral == ref) {
    return HelmTemplateReference(ref, ref)
  }
  // Ordinary string literals stop here, before the resolver is asked.
  if (!isTemplateReference(ref)) return null
  // The reference targets the definition's name literal, not the define statement, so navigation
  // and rename land on the name.
  val definition: GoTemplateDefineStatement? = HelmGoTemplateResolver.getInstance(ref.project).resolveTemplateDefinitionByReference(ref)
  if (definition != null) {
    // A definition without a name literal gives no reference.
    val target = definition.stringLiteral ?: return null
    return HelmTemplateReference(ref, target)
  }
  return null
}
