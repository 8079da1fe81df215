/*
 * Offers template names as basic completion inside Go template string literals that refer to a
 * template. The literal's file determines its chart, and HelmResolver supplies all template
 * definitions of that chart. Each definition's name literal becomes one lookup item.
 */
package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateTypes
import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.model.Chart
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext

class TemplateNameCompletionContributor : CompletionContributor() {
  init {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(GoTemplateTypes.STRING), object : CompletionProvider<CompletionParameters>() {
      override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val stringLiteral = PsiTreeUtil.getParentOfType(parameters.position, GoTemplateStringLiteral::class.java) ?: return
        // Only literals used as template references get suggestions, so other strings in a
        // template get none from here.
        if (!stringLiteral.isTemplateReference()) return
        val resolver = HelmResolver.getInstance(parameters.originalFile.project)
        val vfsFile = stringLiteral.getVfsFile() ?: return
        // A file that Chart does not map to a chart's template file gets no suggestions.
        val chart = Chart.getChartByTemplateFile(vfsFile) ?: return
        for (definition in resolver.getAllTemplateDefinitions(chart)) {
          // A definition without a name literal is skipped with continue, and the loop goes on
          // with the rest.
          result.addElement(LookupElementBuilder.create(definition.stringLiteral?.getStringFromStringLiteral() ?: continue))
        }
      }
    })
  }
}
