/*
 * Fills the dialog's central panel from top to bottom: first the cluster and namespace selector
 * rows, aligned to the parent grid, then four row ranges for the connection stages.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout

internal class CenterPanelBuilder(private val owner: DebugWithTelepresenceDialog): (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    panel.row(KubernetesBundle.message("combobox.select.cluster.title"), ClusterComboRow(owner))
      .layout(RowLayout.PARENT_GRID)
    panel.row(KubernetesBundle.message("combobox.select.namespace.title"), NamespaceComboRow(owner))
      .layout(RowLayout.PARENT_GRID)
    // Each range handle is stored on the dialog, so the dialog can reach that whole group of rows
    // later.
    owner.connectToClusterRowsRange = panel.rowsRange(ConnectToClusterRows(owner))
    owner.connectingToClusterRowsRange = panel.rowsRange(ConnectingToClusterRowsRange)
    owner.utilityManagingRowsRange = panel.rowsRange(UtilityManagingRows(owner))
    owner.connectedToClusterRowsRange = panel.rowsRange(ConnectedToClusterRowsRange)
  }
}
