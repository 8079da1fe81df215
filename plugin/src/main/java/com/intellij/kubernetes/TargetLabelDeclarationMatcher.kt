/*
 * Matches a label declaration by its value text; a null expected value accepts every declaration.
 */
package com.intellij.kubernetes

import org.jetbrains.yaml.psi.YAMLKeyValue

private class TargetLabelDeclarationMatcher(private val labelValue: String?) : (YAMLKeyValue) -> Boolean {
  override fun invoke(maybeMatchedDeclaration: YAMLKeyValue): Boolean =
    (labelValue == null) || (maybeMatchedDeclaration.getEffectiveValueText() == labelValue)
}
