/*
 * A null expected value matches any selector label; otherwise the label's value must be a scalar
 * with equal text.
 */
package com.intellij.kubernetes

import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

private class SelectorLabelMatcher(private val labelValue: String?) : (YAMLKeyValue) -> Boolean {
  override fun invoke(selectorLabel: YAMLKeyValue): Boolean =
    (labelValue == null) || ((selectorLabel.value is YAMLScalar) && selectorLabel.getEffectiveValueText() == labelValue)
}
