/*
 * Creates the port-forwarding checkbox and stores it on the panel, so the other rows can read its
 * selection; toggling it enables or disables the inner panel and recomputes the state.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.launch

private class PortForwardingCheckBoxRow(private val panel: KubernetesPortForwardingPanel) : (Row) -> Unit {

  override fun invoke(row: Row) {
    panel.usePortForwarding = row.checkBox(KubernetesBundle.message("Kubernetes.db.use.port.forwarding.label"))
      .onChanged { comp ->
        panel.innerPanel.enabled(panel.usePortForwarding.isSelected)
        // The inner panel is synced first, so it follows the checkbox even when the checkbox is
        // disabled.
        if (!panel.usePortForwarding.isEnabled) return@onChanged

        panel.coroutineScope.launch { panel.updateState() }
        if (comp.isSelected) {
          // Fills in the default only when the field is blank and a nonblank default exists, so a
          // port already typed is kept.
          if (panel.hostPort.text.isNullOrBlank() && !panel.defaultHostPort.isNullOrBlank()) {
            panel.hostPort.text = panel.defaultHostPort
          }
        }
      }.component
  }

}
