/*
 * Suggests template names when basic completion runs on a string token inside a Go template string
 * literal that isTemplateReference accepts. The provider finds the chart that owns the edited file
 * through ChartManager. It then asks HelmGoTemplateResolver for that chart's template definitions
 * and offers each definition's literal text as a lookup item. Completion adds nothing when any of
 * these steps finds nothing.
 */
package com.intellij.kubernetes.helm.completion

import com.goide.template.GoTemplateTypes
import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.getStringFromStringLiteral
import com.intellij.kubernetes.helm.isTemplateReference
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.openapi.components.service
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext

class TemplateNameCompletionContributor : CompletionContributor() {
    init {
        extend(CompletionType.BASIC,
            PlatformPatterns.psiElement(GoTemplateTypes.STRING),
            object : CompletionProvider<CompletionParameters>() {
                override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
                    // The caret sits on a STRING token, so the enclosing literal is needed for the
                    // reference check and the file lookup; outside a literal nothing is offered.
                    val encasingElement = PsiTreeUtil.getParentOfType(parameters.position, GoTemplateStringLiteral::class.java) ?: return
                    if (!isTemplateReference(encasingElement)) {
                        return
                    }
                    val resolver = HelmGoTemplateResolver.getInstance(parameters.originalFile.project)
                    // If the literal has no virtual file, or no chart owns that file, no
                    // suggestions are added.
                    val chart = encasingElement.getVfsFile()?.let { encasingElement.project.service<ChartManager>().findChartByTemplateFile(it) } ?: return
                    // Definitions without a string literal are skipped, and each remaining
                    // literal's value from getStringFromStringLiteral becomes one suggestion.
                    resolver.getAllTemplateDefinitions(chart).mapNotNull { it.stringLiteral }.forEach {
                        result.addElement(LookupElementBuilder.create(getStringFromStringLiteral(it)))
                    }
                }
            })

    }

}
