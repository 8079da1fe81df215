/*
 * Lets a label value in an object's labels refer to itself across its whole text. Its key-value
 * pair comes lazily from getObjectLabel and may be null.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.getObjectLabel
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.yaml.psi.YAMLScalar

class LabelValueSelfReference(targetLabelValue: YAMLScalar) :
  PsiReferenceBase.Immediate<YAMLScalar>(
    /* element = */ targetLabelValue,
    /* rangeInsideElement = */ TextRange(0, targetLabelValue.textLength),
    /* target = */ targetLabelValue
  ),
  KubernetesLabelValueReference {

  override val label: Pair<String, String>? by lazy {
    getObjectLabel(element)
  }
}
