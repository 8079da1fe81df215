/*
 * Resolves a selector's label value to label declarations found through KubernetesResolver. The
 * key-value pair comes lazily from the nearest YAMLKeyValue ancestor. When no such pair exists,
 * both resolving and completion return empty arrays.
 */
package com.intellij.kubernetes.references

import com.intellij.codeInsight.highlighting.HighlightedReference
import com.intellij.kubernetes.KubernetesResolver
import com.intellij.kubernetes.getEffectiveTextPair
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.openapi.components.service
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

class LabelValueReference(matchingLabelValue: YAMLScalar) :
  PsiReferenceBase.Poly<YAMLScalar>(
    /* element = */ matchingLabelValue,
    /* rangeInElement = */ TextRange(0, matchingLabelValue.textLength),
    /* soft = */ false
  ),
  KubernetesLabelValueReference,
  HighlightedReference {

  private val resolver = element.project.service<KubernetesResolver>()

  override val label: Pair<String, String>? by lazy {
    getTypedAncestorOrSelf(element, YAMLKeyValue::class.java)
      ?.getEffectiveTextPair()
  }

  /**
   * The navigation search passes both key and value, so only declarations with the same pair
   * resolve. Each result's element is the declaration's value if it is a YAMLScalar, and null
   * otherwise.
   */
  override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> =
    label
      ?.let { label ->
        resolver.findTargetLabelDeclarationsForNavigation(element, label.first, label.second)
          .map { keyValue -> object : ResolveResult {
            override fun getElement() = keyValue.value as? YAMLScalar
            override fun isValidResult(): Boolean = true
          } }
          .toTypedArray<ResolveResult>()
      }
      ?: emptyArray()

  /**
   * Completion passes null in place of the value, so the search is narrowed by key alone. It then
   * offers each declared value's effective text for that key.
   */
  override fun getVariants() : Array<Any> =
    label
      ?.let { label ->
        resolver.findTargetLabelDeclarationsForUsages(element, label.first, null)
          .map { it.getEffectiveValueText() }
          .toTypedArray()
      }
      ?: emptyArray()
}
