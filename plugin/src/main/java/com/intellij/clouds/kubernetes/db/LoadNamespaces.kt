/*
 * Replaces the namespace combo box's items with the given list through its sorted model.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.ui.SortedComboBoxModel

internal fun KubernetesPortForwardingPanel.fillNamespaces(values: List<String>) {
  (namespace.model as SortedComboBoxModel<String>).setAll(values)
}
