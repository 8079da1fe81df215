/*
 * Called with a changed combo box, it refreshes the panel's resources only while port forwarding
 * is selected.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.openapi.ui.ComboBox

internal class UpdateResourcesOnChange(private val panel: KubernetesPortForwardingPanel) : (ComboBox<String>) -> Unit {
  override fun invoke(it: ComboBox<String>) {
    if (panel.usePortForwarding.isSelected) panel.updateResources()
  }
}
