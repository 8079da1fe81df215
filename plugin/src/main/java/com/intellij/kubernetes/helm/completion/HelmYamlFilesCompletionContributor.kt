/*
 * Registers basic completion for files matching the chart file pattern, at new keys, plain scalar
 * values and quoted strings, with suggestions built by the YAML meta-type provider that the Helm
 * model returns for the file.
 */
package com.intellij.kubernetes.helm.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.kubernetes.chartFilePattern
import com.intellij.kubernetes.helm.model.HelmModelProvider
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.psi.tree.TokenSet
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.meta.impl.YamlMetaTypeCompletionProviderBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider

internal class HelmYamlFilesCompletionContributor : CompletionContributor() {

  init {
    // Matches a token whose parent is a plain scalar value, so completion also fires while typing
    // an unquoted value.
    val keyInsideValue = psiElement().withParent(psiElement(YAMLElementTypes.SCALAR_PLAIN_VALUE))
    val newKey = psiElement(YAMLTokenTypes.SCALAR_KEY)
    // Both double- and single-quoted string tokens count, but only when wrapped in a quoted scalar
    // node.
    val quotedValue = psiElement()
      .withElementType(TokenSet.create(YAMLTokenTypes.SCALAR_DSTRING, YAMLTokenTypes.SCALAR_STRING))
      .withParent(psiElement(YAMLElementTypes.SCALAR_QUOTED_STRING))

    // andOr requires the chart file pattern plus any one of the three position patterns.
    extend(CompletionType.BASIC, chartFilePattern.andOr(newKey, keyInsideValue, quotedValue),
      object : YamlMetaTypeCompletionProviderBase() {
        // Uses params.originalFile, the user's real file, rather than the completion copy.
        override fun getMetaTypeProvider(params: CompletionParameters): YamlMetaTypeProvider? =
          HelmModelProvider.getInstance().getMetaTypeProvider(params.originalFile)
      })
  }
}
