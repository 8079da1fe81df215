/*
 * Adds a combo box for the resource kind to forward to, rendered by each entity's displayable
 * kind, with a bundle message shown for no selection; a change refreshes the resource list only
 * while port forwarding is selected.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

private class EntityComboBoxRow(private val panel: KubernetesPortForwardingPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row
      .comboBox(panel.entityModel,
                SimpleListCellRenderer.create<KubernetesEntity<*, *>>(
                  KubernetesBundle.message("KubernetesPortForwardingPanel.resource.type.not.configured")) { it.displayableKind })
      .onChanged {
        // Skipped while the checkbox is clear, so changes in the disabled form do not start
        // resource updates.
        if (panel.usePortForwarding.isSelected) {
          panel.updateResources()
        }
      }
      .align(AlignX.FILL)
      .component
  }
}
