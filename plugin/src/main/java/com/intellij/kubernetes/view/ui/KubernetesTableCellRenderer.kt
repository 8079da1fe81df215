/*
 * Renders table cells as non-wrapping text areas filled by a pluggable setter that defaults to
 * plain toString text. The top-level helpers are ready-made setters: plain text, age with an
 * ISO-timestamp tooltip, one line per element, or the first element with every element in a
 * tooltip.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.ui.components.JBTextArea
import java.awt.Component
import java.time.OffsetDateTime
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.table.TableCellRenderer

open class KubernetesTableCellRenderer(
        private val setCellValue: KubernetesTableCellRenderer.(cellValue: Any?, row: Int) -> Unit = { cellValue, _ -> setValue(cellValue) }
) : JBTextArea(), TableCellRenderer {

  init {
    lineWrap = false
    wrapStyleWord = false
    initializeTableCellRenderer(this)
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
    // Calls the overridable extension, which by default forwards to setCellValue with this
    // renderer as receiver.
    setValue(value, row)
    return this
  }

  /**
   * Fills the cell; renderers that override it set the text and tooltip themselves.
   */
  open fun JBTextArea.setValue(value: Any?, row: Int) {
    setCellValue.invoke(this@KubernetesTableCellRenderer, value, row)
  }

}

fun KubernetesTableCellRenderer.setValue(value: Any?) {
  text = value?.toString()
  toolTipText = null
}

fun KubernetesTableCellRenderer.setTimestamp(value: Any?, getTooltipText: (isoDateTimeString: String) -> String) {
  val timestamp = value as? OffsetDateTime
  text = timestamp?.let { formatAge(it) }
  toolTipText = timestamp?.let { getTooltipText(formatISO(it)) }
}

fun KubernetesTableCellRenderer.setIterableMultilineValue(value: Any?) {
  text = (value as? Iterable<*>)?.joinToString("\n")
  toolTipText = null
}

fun KubernetesTableCellRenderer.setIterableSinglelineValue(value: Any?) {
  // With limit = 1 only the first element is kept and the truncation marker follows, so [a, b]
  // shows as a... while the tooltip holds a<br>b; a non-iterable value clears both.
  text = (value as? Iterable<*>)?.joinToString("", limit = 1)
  toolTipText = (value as? Iterable<*>)?.joinToString("<br>")
}
