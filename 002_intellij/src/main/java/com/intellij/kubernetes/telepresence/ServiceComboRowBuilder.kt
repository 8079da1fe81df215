/*
 * Adds a labelled services combo box whose items and rendering come from the dialog's own model
 * and renderer. The created combo box is then stored on the dialog as servicesComboBox.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.dsl.builder.Row

internal class ServiceComboRowBuilder(private val owner: DebugWithTelepresenceDialog) : (Row) -> Unit {

  override fun invoke(row: Row) {
    owner.servicesComboBox = row.comboBox(owner.servicesComboBoxModel, owner.servicesComboBoxRenderer)
      .label(KubernetesBundle.message("select.service.combobox.title")).component
  }
}
