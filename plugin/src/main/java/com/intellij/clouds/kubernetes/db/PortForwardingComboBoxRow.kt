/*
 * Adds the editable context combo box to a row and stores it on the panel; while port forwarding
 * is on, each context change resets the namespace box and loads namespaces for the new context in
 * the background.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.launch

internal class PortForwardingComboBoxRow(private val panel: KubernetesPortForwardingPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // comboBox() is a Row extension declared inside the panel
    panel.context = with(panel) { row.comboBox() }.onChanged {
      if (panel.usePortForwarding.isSelected) {
        panel.resetComboBox(panel.namespace)
        panel.coroutineScope.launch(panel.handler) {
          // The true flag makes the namespace load cancellable.
          withBackgroundProgress(panel.project, KubernetesBundle.message("Kubernetes.db.namespace.load"), true) {
            panel.loadNamespaces(panel.context.selectedItem as String)
          }
        }
      }
    }.align(AlignX.FILL).component
    panel.context.isEditable = true
  }
}
