/*
 * Provides a JBTable that renders every column class with a new KubernetesTableCellRenderer on
 * each lookup and gives its header the height of the run tool window's tab labels.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.execution.ui.layout.impl.JBRunnerTabs
import com.intellij.ui.table.JBTable
import java.awt.Dimension
import javax.swing.table.JTableHeader
import javax.swing.table.TableCellRenderer
import javax.swing.table.TableModel

class KubernetesTable(model: TableModel): JBTable(model) {

  override fun getDefaultRenderer(columnClass: Class<*>?): TableCellRenderer {
    return KubernetesTableCellRenderer()
  }

  override fun createDefaultTableHeader(): JTableHeader {
      return object : JBTableHeader(this) {
        override fun getPreferredSize(): Dimension {
          val preferredSize = super.getPreferredSize()
          // Only the height is replaced; the width stays as the base header computes it.
          preferredSize.height = JBRunnerTabs.getTabLabelPreferredHeight()
          return preferredSize
        }
      }
  }

}
