/*
 * Table cell renderer that draws a centered icon chosen from the cell value by the given function,
 * with the value's text as tooltip. One label instance paints every cell, so each call resets its
 * styling, icon and tooltip.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.ui.components.JBLabel
import java.awt.Component
import javax.swing.Icon
import javax.swing.JTable
import javax.swing.SwingConstants
import javax.swing.table.TableCellRenderer

/**
 * An icon renderer with provided icon depending on cell value.
 */
class KubernetesIconTableCellRenderer(
  private val getIcon: (value: Any?) -> Icon?
) : JBLabel(), TableCellRenderer {

  init {
    initializeTableCellRenderer(this)
    isOpaque = true
    horizontalAlignment = SwingConstants.CENTER
    verticalAlignment = SwingConstants.CENTER
  }

  override fun getTableCellRendererComponent(
    table: JTable,
    value: Any?,
    isSelected: Boolean,
    hasFocus: Boolean,
    row: Int,
    column: Int
  ): Component {
    setupTableCellRenderer(this, table, isSelected)
    // When the function returns null the cell shows no icon, and a null value also clears the
    // tooltip.
    icon = getIcon(value)
    toolTipText = value?.toString()
    return this
  }
}
