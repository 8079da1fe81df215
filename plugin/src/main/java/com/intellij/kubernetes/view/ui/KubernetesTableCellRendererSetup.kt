package com.intellij.kubernetes.view.ui

import com.intellij.util.ui.JBUI
import javax.swing.JComponent
import javax.swing.JTable

/**
 * Once for a renderer component: cells carry a small inner margin and paint their own background.
 */
internal fun initializeTableCellRenderer(component: JComponent) {
  component.border = JBUI.Borders.empty(0, 2)
  component.isOpaque = true
}

/**
 * Before each cell: the renderer takes the table's font and the colors of a selected or an
 * unselected row.
 */
internal fun setupTableCellRenderer(component: JComponent, table: JTable, isSelected: Boolean) {
  component.font = table.font
  component.background = if (isSelected) table.selectionBackground else table.background
  component.foreground = if (isSelected) table.selectionForeground else table.foreground
}
