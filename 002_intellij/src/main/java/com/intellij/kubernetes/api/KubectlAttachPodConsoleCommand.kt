package com.intellij.kubernetes.api

/**
 * The command that connects console of a running remote pod to current process
 */
class KubectlAttachPodConsoleCommand(
  private val name: String,
  private val container: String,
  private val stdin: Boolean,
  private val tty: Boolean): ProcessFlowCommands {
  override fun invoke(kubectlCommand: FlowProcessBuilder) {
    // Input stays enabled because attaching with stdin needs keystrokes forwarded to the remote
    // container.
    kubectlCommand.isDisableProcessInput = false
    kubectlCommand.addParameter("attach")
    addPodContainerParameters(kubectlCommand, name, container)
    addConsoleParameters(kubectlCommand, stdin, tty)
  }
}
