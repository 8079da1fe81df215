/*
 * Shows one resource's column values as a two-column table whose rows follow the descriptor list's
 * order. The model answers each cell on demand from the descriptors, reading values through each
 * descriptor's valueOf against the single resource. The table gives value cells a row-based
 * renderer built from the same list, while name cells keep the default renderer.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper.ColumnDescriptor
import com.intellij.openapi.Disposable
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.JBTable
import io.kubernetes.client.common.KubernetesObject
import java.awt.BorderLayout
import javax.swing.table.AbstractTableModel
import javax.swing.table.TableCellRenderer

/**
 * Shows the column values of a single resource as a two-column table: one row per column
 * descriptor, with its name and the value rendered by the descriptor's multi-line renderer.
 */
class KubernetesResourceInformationPanel<T : KubernetesObject>(
  private val resource: T,
  parentDisposable: Disposable,
  private val columnDescriptors: List<ColumnDescriptor<T, *>>
) : KubernetesBorderLayoutPanel(parentDisposable) {

  private val tableModel = object : AbstractTableModel() {
    override fun getRowCount(): Int = columnDescriptors.size

    override fun getColumnCount(): Int = 2

    override fun getColumnName(column: Int): String =
      if (column == NAME_COLUMN) KubernetesBundle.message("KubernetesResourceInformationPanel.name.column")
      else KubernetesBundle.message("KubernetesResourceInformationPanel.value.column")

    override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? {
      val descriptor = columnDescriptors[rowIndex]
      // Any column other than NAME_COLUMN is the value column; rowIndex picks the descriptor, so
      // row 2 shows the third descriptor.
      return if (columnIndex == NAME_COLUMN) descriptor.name else descriptor.valueOf(this@KubernetesResourceInformationPanel.resource)
    }
  }

  /**
   * The renderer gets the same list as the model, so a row index selects the same descriptor in
   * both.
   */
  private val valueRenderer = KubernetesRowBasedTableCellRenderer(columnDescriptors)

  private val table = object : JBTable(tableModel) {
    override fun getCellRenderer(row: Int, column: Int): TableCellRenderer =
      if (column == NAME_COLUMN) super.getCellRenderer(row, column)
      else valueRenderer
  }

  init {
    add(JBScrollPane(table), BorderLayout.CENTER)
  }

  private companion object {
    const val NAME_COLUMN = 0
  }
}
