/*
 * Adds a namespace combo box; it is editable, so a namespace can be typed as well as picked, and
 * each change refreshes resources while port forwarding is selected.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

private class NamespaceComboBoxRow(private val panel: KubernetesPortForwardingPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.comboBox(panel.namespaceModel).applyToComponent { isEditable = true }.onChanged {
      if (panel.usePortForwarding.isSelected) {
        panel.updateResources()
      }
    }.align(AlignX.FILL).component
  }
}
