/*
 * Makes a string combo box editable, so users can type values.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.openapi.ui.ComboBox

private object EditableComboBoxConfigurer: (ComboBox<String>) -> Unit {
  override fun invoke(comboBox: ComboBox<String>) {
    comboBox.isEditable = true
  }

}
