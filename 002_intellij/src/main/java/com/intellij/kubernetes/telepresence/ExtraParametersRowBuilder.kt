/*
 * Adds an expandable text field for extra interception options, with a localized label and an
 * explanatory comment beneath it. The underlying Swing component is stored on the dialog as
 * extraParametersTextField.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.dsl.builder.Row

internal class ExtraParametersRowBuilder(private val owner: DebugWithTelepresenceDialog) : (Row) -> Unit {

  override fun invoke(row: Row) {
    owner.extraParametersTextField = row.expandableTextField()
      .label(KubernetesBundle.message("define.additional.interception.options.text.field.title"))
      .comment(KubernetesBundle.message("define.additional.interception.options.text.field.comment"))
      .component
  }
}
