/*
 * Makes a label key both the element and the resolve target of its own reference, spanning
 * keyText's length from offset zero, with the key trimmed lazily.
 */
package com.intellij.kubernetes.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.yaml.psi.YAMLKeyValue

class LabelKeyReference(declaredLabel: YAMLKeyValue) :
  PsiReferenceBase.Immediate<YAMLKeyValue>(
    /* element = */ declaredLabel,
    /* rangeInsideElement = */ TextRange(0, declaredLabel.keyText.length),
    /* target = */ declaredLabel
  ),
  KubernetesLabelKeyReference {

  override val key by lazy { element.keyText.trim() }
}
