/*
 * Adds one unlabeled row showing install progress, aligned to the parent panel's grid.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout

internal object InstallingPanel : (Panel) -> Unit {
  override fun invoke(rowsRange: Panel) {
    rowsRange.row("", InstallingRow).layout(RowLayout.PARENT_GRID)
  }
}
