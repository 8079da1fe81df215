/*
 * Resolves a label value scalar to the label declarations it matches. The name/value pair comes
 * from the nearest enclosing YAMLKeyValue. multiResolve asks the project's Kubernetes resolver for
 * navigation targets matching both name and value. getVariants asks for usage targets matching the
 * name only and offers their values.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.getEffectiveTextPair
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.getKubernetesResolver
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

class LabelValueReference(matchingLabelValue: YAMLScalar) : PsiReferenceBase.Poly<YAMLScalar>(matchingLabelValue, TextRange(0, matchingLabelValue.textLength), false), KubernetesLabelValueReference {

  private val resolver = getKubernetesResolver(element.project)

  /**
   * Computed once on first access. It is null when there is no enclosing key-value or it has no
   * effective text pair; both methods then return empty arrays.
   */
  override val label: Pair<String, String>? by lazy {
    element.getTypedAncestorOrSelf(YAMLKeyValue::class.java)?.getEffectiveTextPair()
  }

  override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
    return if (label == null) arrayOf()
    else resolver.findTargetLabelDeclarationsForNavigation(element, label!!.first, label!!.second)
        .map { keyValue ->
          object : ResolveResult {
            // Points at the declaration's value scalar, or at null if that value is not a scalar.
            override fun getElement(): YAMLScalar? = keyValue.value as? YAMLScalar
            override fun isValidResult(): Boolean = true
          }
        }
        .toTypedArray()
  }

  override fun getVariants(): Array<Any> {
    // A null value lists every declaration with the same label name, whatever its value.
    return if (label == null) arrayOf()
    else resolver.findTargetLabelDeclarationsForUsages(element, label!!.first, null)
        .map { it.getEffectiveValueText() }
        .toTypedArray()
  }
}
