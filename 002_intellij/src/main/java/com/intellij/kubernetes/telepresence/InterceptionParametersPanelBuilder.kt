/*
 * Lays out three unlabeled rows in this order: service selector, ports, and extra options.
 * PARENT_GRID aligns their labels and fields to the columns of the enclosing grid.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout

internal class InterceptionParametersPanelBuilder(private val owner: DebugWithTelepresenceDialog) : (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    panel.row(null, ServiceComboRowBuilder(owner)).layout(RowLayout.PARENT_GRID)
    panel.row(null, PortsRowBuilder(owner)).layout(RowLayout.PARENT_GRID)
    panel.row(null, ExtraParametersRowBuilder(owner)).layout(RowLayout.PARENT_GRID)
  }
}
