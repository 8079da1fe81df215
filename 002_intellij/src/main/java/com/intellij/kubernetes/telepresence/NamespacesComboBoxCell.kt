/*
 * Adds a namespaces combo box built from the dialog's model to a row and stores the created box on
 * the dialog.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Row

internal class NamespacesComboBoxCell(private val dialog: DebugWithTelepresenceDialog) : (Row) -> Unit {
  override operator fun invoke(row: Row) {
    with(row) {
      comboBox(dialog.namespacesComboBoxModel)
        .applyToComponent { dialog.namespacesComboBox = this }
    }
  }
}
