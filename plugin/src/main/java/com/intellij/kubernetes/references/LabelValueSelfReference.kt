/*
 * Makes a label declaration value a reference that resolves to itself. It exposes the label pair
 * getObjectLabel finds for it, computed once.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.getObjectLabel
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.yaml.psi.YAMLScalar

class LabelValueSelfReference(targetLabelValue: YAMLScalar) : PsiReferenceBase.Immediate<YAMLScalar>(targetLabelValue, TextRange(0, targetLabelValue.textLength), targetLabelValue), KubernetesLabelValueReference {

  override val label: Pair<String, String>? by lazy {
    getObjectLabel(element)
  }
}
