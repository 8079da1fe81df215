/*
 * Renders a log highlighting pattern's colour cell as fixed link text drawn in the pattern's
 * foreground colour.
 */
package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.api.settings.LogHighlightingPattern
import com.intellij.kubernetes.i18n.KubernetesBundle
import java.awt.Color
import java.awt.Component
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

/**
 * Shows the pattern's colour as a link to change it; the text is drawn in that colour.
 */
internal class LogPatternActionRenderer : DefaultTableCellRenderer() {

  override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean,
                                             row: Int, column: Int): Component {
    // The fixed text is passed in place of the value, so the pattern itself is never shown. The
    // foreground is set after this call so that it replaces the colour the superclass chose,
    // whether or not the cell is selected.
    super.getTableCellRendererComponent(table, KubernetesBundle.message("LogPatternActionRenderer.chooseColor.text"),
                                        isSelected, hasFocus, row, column)
    (value as? LogHighlightingPattern)?.let { foreground = Color(it.fgRgb) }
    return this
  }
}
