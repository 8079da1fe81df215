/*
 * Configures a kubectl get call: it sets the progress title, adds the verb, then passes the
 * builder to a callback the caller supplies.
 */
package com.intellij.kubernetes.api

private class KubectlExecutorImplGetWithTimeOutKubectlCommand(
    private val progressTitle: String,
    private val adjustCommandLine: (FlowProcessBuilder) -> Unit
) : (FlowProcessBuilder) -> Unit {

    override fun invoke(kubectlCommand: FlowProcessBuilder) {
        kubectlCommand.setTitle(progressTitle)
        kubectlCommand.addParameter("get")
        // Runs last, so its arguments follow get.
        adjustCommandLine.invoke(kubectlCommand)
    }

}
