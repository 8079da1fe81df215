/*
 * Loads the given names into the context combo box's sorted model, replacing old items.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.ui.SortedComboBoxModel

internal fun KubernetesPortForwardingPanel.fillContexts(values: Set<String>) {
  (context.model as SortedComboBoxModel<String>).setAll(values)
}
