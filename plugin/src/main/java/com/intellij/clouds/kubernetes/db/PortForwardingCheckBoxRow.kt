/*
 * Adds the port-forwarding check box to a row, stores it on the panel and refreshes panel state on
 * each toggle.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.dsl.builder.Row

internal class PortForwardingCheckBoxRow(private val panel: KubernetesPortForwardingPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    panel.usePortForwarding = row.checkBox(KubernetesBundle.message("Kubernetes.db.use.port.forwarding.label")).onChanged {
      panel.updateState()
      // The default host port is filled in only when the box is turned on and the field is blank,
      // so a typed port is kept.
      if (it.isSelected && panel.hostPort.text.isNullOrBlank() && !panel.defaultHostPort.isNullOrBlank()) {
        panel.hostPort.text = panel.defaultHostPort
      }
    }.component
  }
}
