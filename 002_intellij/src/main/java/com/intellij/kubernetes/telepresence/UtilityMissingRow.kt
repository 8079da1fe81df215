/*
 * Puts an information icon and a label into a row, then stores that label on the dialog as
 * utilityManagingLabel.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.icons.AllIcons
import com.intellij.ui.dsl.builder.Row

internal class UtilityMissingRow(private val dialog: DebugWithTelepresenceDialog) : (Row) -> Unit {
  override fun invoke(row: Row) {
    with(row) {
      icon(AllIcons.General.Information)
      label("SOMETHING is not installed.")
        .applyToComponent { dialog.utilityManagingLabel = this }
    }
  }
}
