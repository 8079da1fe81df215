/*
 * Backs the log highlighting table: each row is one pattern and each column one of its fields.
 * Edits replace the row with a changed copy and fire the matching row event so the table repaints;
 * adding and removing rows also fire their own events.
 */
package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.api.settings.LogHighlightingPattern
import com.intellij.kubernetes.i18n.KubernetesBundle
import javax.swing.table.AbstractTableModel

/**
 * Table of the log highlighting patterns: enabled, pattern, bold, italic and the colour. It holds
 * its own copy of the patterns, so edits reach the settings only when the panel applies them.
 */
internal class KubernetesLogFormatTableModel(logsHighlighters: List<LogHighlightingPattern>) : AbstractTableModel() {

  /**
   * Assigning a list replaces every row at once and fires a full data change; the assigned list is
   * kept as is.
   */
  var logsHighlighters: MutableList<LogHighlightingPattern> = logsHighlighters.toMutableList()
    set(value) {
      field = value
      fireTableDataChanged()
    }

  fun addItem(pattern: String) {
    logsHighlighters.add(LogHighlightingPattern(enabled = true, pattern = pattern))
    // The new row is appended, so its index is the last one, e.g. 3 when the list held 3 patterns
    // before.
    fireTableRowsInserted(logsHighlighters.lastIndex, logsHighlighters.lastIndex)
  }

  fun removeItem(row: Int) {
    // Throws IndexOutOfBoundsException if row is outside the list.
    logsHighlighters.removeAt(row)
    fireTableRowsDeleted(row, row)
  }

  override fun getRowCount(): Int = logsHighlighters.size

  override fun getColumnCount(): Int = COLUMNS.size

  override fun getColumnName(column: Int): String = KubernetesBundle.message(COLUMNS[column])

  /**
   * Columns 0, 2 and 3 report Boolean, which makes the table show check boxes there.
   */
  override fun getColumnClass(column: Int): Class<*> = when (column) {
    1 -> String::class.java
    4 -> LogHighlightingPattern::class.java
    else -> java.lang.Boolean::class.java
  }

  override fun isCellEditable(row: Int, column: Int): Boolean = true

  /**
   * Column 4 returns the whole pattern, so its renderer can read the colours.
   */
  override fun getValueAt(row: Int, column: Int): Any {
    val item = logsHighlighters[row]
    return when (column) {
      0 -> item.enabled
      1 -> item.pattern
      2 -> item.bold
      3 -> item.italic
      else -> item
    }
  }

  /**
   * Casts expect the editor's value type per column; any other type throws ClassCastException.
   */
  override fun setValueAt(value: Any?, row: Int, column: Int) {
    val item = logsHighlighters[row]
    logsHighlighters[row] = when (column) {
      0 -> item.copy(enabled = value as Boolean)
      1 -> item.copy(pattern = value as String)
      2 -> item.copy(bold = value as Boolean)
      3 -> item.copy(italic = value as Boolean)
      else -> item.copy(fgRgb = value as Int, fgRgbDark = value)
    }
    fireTableRowsUpdated(row, row)
  }

  private companion object {
    /**
     * The order of these keys fixes the column indices used by getValueAt and setValueAt.
     */
    val COLUMNS = listOf(
      "KubernetesLogFormatTableModel.column.enabled",
      "KubernetesLogFormatTableModel.column.pattern",
      "KubernetesLogFormatTableModel.column.bold",
      "KubernetesLogFormatTableModel.column.italic",
      "KubernetesLogFormatTableModel.column.color")
  }
}
