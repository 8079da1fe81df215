/*
 * Adds to a row an editable combo box backed by the panel's resourceModel, stretched to fill the
 * row horizontally.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class ResourcesRowBuilder(private val owner: KubernetesPortForwardingPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.comboBox(owner.resourceModel)
      .applyToComponent(EditableComboBoxConfigurer)
      .align(AlignX.FILL)
      .component
  }
}
