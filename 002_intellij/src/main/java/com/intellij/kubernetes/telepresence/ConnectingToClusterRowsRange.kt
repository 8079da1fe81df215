/*
 * Adds one unlabeled row built by ConnectingToClusterEmptyRow and aligns it to the parent grid
 * like the other rows.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout

internal object ConnectingToClusterRowsRange: (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    panel.row("", ConnectingToClusterEmptyRow).layout(RowLayout.PARENT_GRID)
  }
}
