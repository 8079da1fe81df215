/*
 * Configures kubectl logs for one container of a named pod, then appends the follow parameter
 * through shared helpers.
 */
package com.intellij.kubernetes.api

private class KubectlExecutorImplStreamPodLogCommand(
    private val name: String,
    private val container: String
) : (FlowProcessBuilder) -> Unit {

    override fun invoke(kubectlCommand: FlowProcessBuilder) {
        kubectlCommand.addParameter("logs")
        addPodContainerParameters(kubectlCommand, name, container)
        addFollowParameter(kubectlCommand)
    }

}
