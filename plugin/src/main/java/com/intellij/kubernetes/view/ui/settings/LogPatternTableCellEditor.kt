package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.api.settings.LogHighlightingPattern
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.util.ui.AbstractTableCellEditor
import java.awt.Color
import java.awt.Component
import javax.swing.JColorChooser
import javax.swing.JLabel
import javax.swing.JTable
import javax.swing.SwingUtilities

/**
 * Edits the pattern's colour: a colour chooser opens over the table; the chosen colour becomes the
 * cell's value, a cancelled chooser keeps the old one.
 */
internal class LogPatternTableCellEditor(private val parent: Component, private val table: JTable) : AbstractTableCellEditor() {

  private var rgb: Int = 0

  override fun getTableCellEditorComponent(table: JTable, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
    rgb = (value as? LogHighlightingPattern)?.fgRgb ?: rgb
    SwingUtilities.invokeLater {
      JColorChooser.showDialog(parent, KubernetesBundle.message("LogPatternTableCellEditor.chooseColor.title"), Color(rgb))
        ?.let { rgb = it.rgb }
      stopCellEditing()
    }
    return JLabel(KubernetesBundle.message("LogPatternActionRenderer.chooseColor.text")).apply { foreground = Color(rgb) }
  }

  override fun getCellEditorValue(): Any = rgb
}
