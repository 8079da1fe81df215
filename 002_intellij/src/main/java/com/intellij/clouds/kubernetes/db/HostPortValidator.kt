/*
 * Validates host-port input by handing the panel's hostPort field and the label "Host" to the
 * panel's validatePort, returning its ValidationInfo or null.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.ValidationInfoBuilder

private class HostPortValidator(private val owner: KubernetesPortForwardingPanel) : (ValidationInfoBuilder, JBTextField) -> ValidationInfo? {
  override fun invoke(builder: ValidationInfoBuilder, textField: JBTextField): ValidationInfo? =
    owner.validatePort(builder, owner.hostPort, "Host")
}
