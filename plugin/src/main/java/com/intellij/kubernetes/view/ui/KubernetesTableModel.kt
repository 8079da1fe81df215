/*
 * Holds the rows of a non-editable table of Kubernetes objects and computes each cell by applying
 * the column descriptor at that index to the row's object. updateData replaces all rows on the EDT
 * and fires a full data-changed event.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.common.KubernetesObject
import javax.swing.table.AbstractTableModel

class KubernetesTableModel<T>(private val columns: List<KubernetesResourceMapper.ColumnDescriptor<T, *>>): AbstractTableModel() where T:KubernetesObject {

  private val data: MutableList<T> = mutableListOf();

  override fun getRowCount() = data.size

  override fun getColumnCount() = columns.size

  override fun getColumnName(column: Int) = columns[column].name

  override fun getValueAt(rowIndex: Int, columnIndex: Int) = columns[columnIndex].valueOf(getData(rowIndex))

  override fun isCellEditable(row: Int, column: Int) = false

  @RequiresEdt
  fun updateData(newData: List<T>) {
    ThreadingAssertions.assertEventDispatchThread()
    // The same list is cleared and refilled, so a row index passed to getData is only meaningful
    // until the next update.
    data.clear()
    data.addAll(newData)
    fireTableDataChanged()
  }

  fun getData(rowIndex: Int) = data[rowIndex]

}
