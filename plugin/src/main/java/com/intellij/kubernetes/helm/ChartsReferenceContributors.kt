/*
 * Builds PSI element patterns that accept elements by the kind of Helm chart file they sit in, and
 * a narrower pattern for Go template string literals in chart template files that name a template
 * definition. createTemplateReference turns such a literal into a TemplateReference. A define
 * statement's own name refers to itself; any other literal points at the name literal of the
 * definition found by the project's HelmGoTemplateResolver.
 */
package com.intellij.kubernetes.helm

import com.goide.template.psi.GoTemplateDefineStatement
import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.Chart.Companion.isChartDefinitionYaml
import com.intellij.kubernetes.helm.chart.Chart.Companion.isChartFile
import com.intellij.kubernetes.helm.chart.Chart.Companion.isChartsTemplateFile
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.openapi.util.TextRange
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * Pattern for charts definition file.
 */
val chartsDefinitionFilePattern: PsiElementPattern.Capture<PsiElement> =
    psiElement().with(object: PatternCondition<PsiElement>("from-charts-definition-file") {
        override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
            // The element matches only when isChartDefinitionYaml accepts the virtual file that
            // contains it.
            return isChartDefinitionYaml(element.getVfsFile())
        }
    })

/**
 * Pattern for chart files.
 */
val chartYamlFilePattern: PsiElementPattern.Capture<PsiElement> =
    psiElement().with(object: PatternCondition<PsiElement>("from-chart-yaml-file") {
        override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
            return isChartFile(element.getVfsFile())
        }
    })

/**
 * Pattern for charts template files.
 */
val chartsTemplateFilePattern: PsiElementPattern.Capture<PsiElement> =
    psiElement().with(object: PatternCondition<PsiElement>("from-charts-template-file") {
        override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
            return isChartsTemplateFile(element.getVfsFile())
        }
    })

// String literals in charts template files that name a template definition
private val templateDefinitionPattern : ElementPattern<out PsiElement>
        = psiElement(GoTemplateStringLiteral::class.java)
    .and(chartsTemplateFilePattern)
    .with(object: PatternCondition<PsiElement>("from-charts-template-definition") {
    override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
        // The safe cast rejects any element that is not a GoTemplateStringLiteral. Such a literal
        // passes only when getTemplateDefinition finds something for it.
        return (element as? GoTemplateStringLiteral)?.let { getTemplateDefinition(it) } != null
    }
})

/**
 * Each call returns the same shared pattern instance.
 */
fun getTemplateDefinitionPattern(): ElementPattern<out PsiElement> {
    return templateDefinitionPattern
}

/**
 * Create a template reference
 */
fun createTemplateReference(ref: GoTemplateStringLiteral):PsiReference? {
    // This finds the nearest enclosing define statement. Comparing its stringLiteral with ref
    // matches only the define's own name, not other literals in its body.
    val parentOfType = PsiTreeUtil.getParentOfType(ref, GoTemplateDefineStatement::class.java)
    if (parentOfType != null && parentOfType?.stringLiteral == ref) {
        return TemplateReference(ref, ref)
    }
    if (!isTemplateReference(ref)) {
        return null
    }

    // The target is null when resolution fails or the resolved definition has no string literal,
    // and then no reference is made.
    val target = HelmGoTemplateResolver.getInstance(ref.project).resolveTemplateDefinitionByReference(ref)?.stringLiteral
    return when {
        target != null -> TemplateReference(ref, target)
        else -> null
    }
}

/**
 * Ranges are relative to the element. For a YAMLKeyValue whose key is "name", this yields
 * TextRange(0, 4), which covers only the key.
 */
internal fun getTextRange(refElement: PsiElement) = when (refElement) {
    is YAMLKeyValue -> TextRange(0, refElement.keyText.length)
    else -> TextRange(0, refElement.textLength)
}
