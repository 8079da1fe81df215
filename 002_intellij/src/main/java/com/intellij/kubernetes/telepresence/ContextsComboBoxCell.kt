/*
 * Adds a contexts combo box to a row, built from the dialog's model and renderer, and stores the
 * created box back on the dialog.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Row

internal class ContextsComboBoxCell(private val dialog: DebugWithTelepresenceDialog) : (Row) -> Unit {
  override operator fun invoke(row: Row) {
    with(row) {
      comboBox(dialog.contextsComboBoxModel, dialog.contextsComboBoxRenderer)
        .applyToComponent { dialog.contextsComboBox = this }
    }
  }
}
