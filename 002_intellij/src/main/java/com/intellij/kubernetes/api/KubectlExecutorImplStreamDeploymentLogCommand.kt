/*
 * Configures kubectl logs for a named deployment and appends the follow parameter through a shared
 * helper.
 */
package com.intellij.kubernetes.api

private class KubectlExecutorImplStreamDeploymentLogCommand(private val name: String) : (FlowProcessBuilder) -> Unit {

    override fun invoke(kubectlCommand: FlowProcessBuilder) {
        kubectlCommand.addParameter("logs")
        addDeploymentParameters(kubectlCommand, name)
        addFollowParameter(kubectlCommand)
    }

}
