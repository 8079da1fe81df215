package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import java.awt.Component
import javax.swing.JTable

/**
 * Renders a transposed table where each row is one attribute, so the multi-line renderer is chosen
 * by row index; columnDescriptors must have an entry for every table row.
 */
class KubernetesRowBasedTableCellRenderer(
  private val columnDescriptors: List<KubernetesResourceMapper.ColumnDescriptor<*, *>>
) : KubernetesTableCellRenderer() {

  override fun getTableCellRendererComponent(
    table: JTable,
    value: Any?,
    isSelected: Boolean,
    hasFocus: Boolean,
    row: Int,
    column: Int
  ): Component {
    val component = columnDescriptors[row].multiLineRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
    // dynamically re-set the row height
    val preferredHeight = component.preferredSize.height
    // Row heights vary with multi-line values; the check avoids calling setRowHeight on every
    // paint, which would trigger a relayout and another repaint each time.
    if (table.getRowHeight(row) != preferredHeight) {
      table.setRowHeight(row, preferredHeight)
    }

    return component
  }

}
