/*
 * Adds a context combo box to a row; while port forwarding is selected, each change reloads the
 * namespace list for the chosen context.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.launch

private class ContextComboBoxRow(private val panel: KubernetesPortForwardingPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.comboBox(panel.contextModel, KubernetesContextComboBoxRenderer()).onChanged {
      if (panel.usePortForwarding.isSelected) {
        val context = panel.getSelectedContext() ?: return@onChanged
        // Cleared first so namespaces from the previous context do not stay listed while the load
        // runs.
        panel.resetComboBox(panel.namespaceModel)
        panel.coroutineScope.launch { panel.loadNamespaces(context) }
      }
    }.align(AlignX.FILL).component
  }
}
