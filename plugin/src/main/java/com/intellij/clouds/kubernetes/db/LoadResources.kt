/*
 * Replaces the resource combo box's items with the given list through its sorted model.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.ui.SortedComboBoxModel

internal fun KubernetesPortForwardingPanel.fillResources(values: List<String>) {
  (resource.model as SortedComboBoxModel<String>).setAll(values)
}
