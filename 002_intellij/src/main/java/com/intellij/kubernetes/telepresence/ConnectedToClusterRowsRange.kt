/*
 * Adds one unlabeled row built by ConnectedToClusterEmptyRow and aligns it to the parent grid like
 * the other rows.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout

internal object ConnectedToClusterRowsRange: (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    panel.row("", ConnectedToClusterEmptyRow).layout(RowLayout.PARENT_GRID)
  }
}
