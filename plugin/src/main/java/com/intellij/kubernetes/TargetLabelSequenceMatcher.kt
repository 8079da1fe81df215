/*
 * Accepts a label when no value is expected or when its value text equals the expected value.
 */
package com.intellij.kubernetes

import org.jetbrains.yaml.psi.YAMLKeyValue

private class TargetLabelSequenceMatcher(private val labelValue: String?) : (YAMLKeyValue) -> Boolean {
  override fun invoke(labelDeclaration: YAMLKeyValue): Boolean =
    (labelValue == null) || (labelDeclaration.getEffectiveValueText() == labelValue)
}
