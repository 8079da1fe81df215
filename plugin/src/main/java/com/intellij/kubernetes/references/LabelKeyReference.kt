/*
 * A reference on a label key that resolves immediately to its own key-value and exposes the
 * trimmed key text.
 */
package com.intellij.kubernetes.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * The range starts at the element's offset 0 and spans the key text, so a key "app" covers offsets
 * 0 to 3.
 */
internal class LabelKeyReference(declaredLabel: YAMLKeyValue)
  : PsiReferenceBase.Immediate<YAMLKeyValue>(
  declaredLabel,
  TextRange(0, declaredLabel.keyText.length),
  declaredLabel
),
  KubernetesLabelKeyReference {
  /**
   * Computed once on first access, and trimmed so that surrounding spaces do not change the key.
   */
  override val key by lazy {
    element.keyText.trim()
  }
}
