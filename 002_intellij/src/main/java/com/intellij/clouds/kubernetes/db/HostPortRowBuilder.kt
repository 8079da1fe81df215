/*
 * Adds a text field to a row, keeps it as the panel's hostPort, and validates each input.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.ui.dsl.builder.Row

internal class HostPortRowBuilder(private val owner: KubernetesPortForwardingPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    owner.hostPort = row.textField()
      .validationOnInput(HostPortValidator(owner))
      .component
  }
}
