/*
 * Configures kubectl proxy on the given port, passed as --port=<port>.
 */
package com.intellij.kubernetes.api

private class KubectlExecutorImplRunProxyCommand(private val port: Int) : (FlowProcessBuilder) -> Unit {

    override fun invoke(kubectlCommand: FlowProcessBuilder) {
        kubectlCommand.addParameters("proxy", "--port=$port")
    }
}
