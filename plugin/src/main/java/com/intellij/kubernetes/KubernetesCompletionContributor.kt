/*
 * Registers completion providers for YAML keys and scalar values inside files that match
 * getK8sFilePattern.
 */
package com.intellij.kubernetes

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.psi.tree.TokenSet
import org.jetbrains.yaml.YAMLElementTypes.SCALAR_PLAIN_VALUE
import org.jetbrains.yaml.YAMLElementTypes.SCALAR_QUOTED_STRING
import org.jetbrains.yaml.YAMLTokenTypes.SCALAR_KEY

internal class KubernetesCompletionContributor : CompletionContributor() {
  init {
    // The scalars pattern matches a leaf whose parent is either a plain or a quoted scalar value.
    val scalars = psiElement().withParent(
      psiElement().withElementType(TokenSet.create(SCALAR_PLAIN_VALUE, SCALAR_QUOTED_STRING))
    )
    val keys = psiElement(SCALAR_KEY)

    val kubernetesCompletionProvider = KubernetesCompletionProvider()
    // One provider instance serves both basic and smart completion on keys and values.
    extend(CompletionType.BASIC, getK8sFilePattern().andOr(keys, scalars), kubernetesCompletionProvider)
    extend(CompletionType.SMART, getK8sFilePattern().andOr(keys, scalars), kubernetesCompletionProvider)
    // The label-key provider is registered for basic completion only.
    extend(CompletionType.BASIC, getK8sFilePattern().andOr(keys, scalars), KubernetesLabelKeyCompletionProvider())

    val kubernetesKindCompletionProvider = KubernetesKindCompletionProvider()
    // Kind completion applies only to values, never to keys.
    extend(CompletionType.BASIC, getK8sFilePattern().and(scalars), kubernetesKindCompletionProvider)
    extend(CompletionType.SMART, getK8sFilePattern().and(scalars), kubernetesKindCompletionProvider)
  }
}
