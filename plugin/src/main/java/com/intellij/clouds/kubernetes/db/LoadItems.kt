/*
 * Puts the given strings into a sorted combo box model through setAll.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.ui.SortedComboBoxModel

private suspend fun loadItems(model: SortedComboBoxModel<String>, values: List<String>) {
  model.setAll(values)
}
