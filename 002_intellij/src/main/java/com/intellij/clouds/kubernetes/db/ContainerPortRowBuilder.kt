/*
 * Adds a text field to a row, keeps it as the panel's containerPort, and validates each input.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.ui.dsl.builder.Row

internal class ContainerPortRowBuilder(private val owner: KubernetesPortForwardingPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    owner.containerPort = row.textField()
      .validationOnInput(ContainerPortValidator(owner))
      .component
  }
}
