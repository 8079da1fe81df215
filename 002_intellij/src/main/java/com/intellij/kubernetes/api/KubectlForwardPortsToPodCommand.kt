/*
 * Configures a builder to run kubectl port-forward against one named resource of the entity's
 * type, with a pseudo-terminal and process input enabled.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.view.execution.PortForwarding

/**
 * The command that forwards ports to a running remote pod
 */
class KubectlForwardPortsToPodCommand(private val entity: KubernetesEntity<*, *>,
                                      private val name: String,
                                      private val portForwarding: PortForwarding) : ProcessFlowCommands {
  override fun invoke(kubectlCommand: FlowProcessBuilder) {
    kubectlCommand.setPty(true)
    kubectlCommand.isDisableProcessInput = false
    kubectlCommand.addParameter("port-forward")
    kubectlCommand.addParameters(
      entity.resource + "/" + name,
      "--address",
      portForwarding.addresses.joinToString(separator = ","),
      *portForwarding.mappings.toTypedArray())
  }
}
