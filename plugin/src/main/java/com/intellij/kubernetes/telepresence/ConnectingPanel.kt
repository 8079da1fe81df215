/*
 * Adds one unlabeled row showing the connecting state, aligned to the parent panel's grid.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout

internal object ConnectingPanel : (Panel) -> Unit {
  override fun invoke(rowsRange: Panel) {
    rowsRange.row("", ConnectingRow).layout(RowLayout.PARENT_GRID)
  }
}
