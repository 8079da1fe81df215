/*
 * Adds one unlabeled row holding the install link to a panel, aligned to the parent panel's grid.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout

internal class InstallUtilityPanel(private val dialog: DebugWithTelepresenceDialog) : (Panel) -> Unit {
  override fun invoke(rowsRange: Panel) {
    rowsRange.row("", InstallUtilityRow(dialog)).layout(RowLayout.PARENT_GRID)
  }
}
