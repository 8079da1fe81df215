/*
 * Configures kubectl exec to open an interactive shell in a pod container, with a pseudo-terminal
 * and process input left enabled.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings

private class KubectlExecutorImplRunPodShellCommand(
    private val name: String,
    private val container: String,
    private val executor: KubectlExecutorImpl
) : (FlowProcessBuilder) -> Unit {

    override fun invoke(kubectlCommand: FlowProcessBuilder) {
        kubectlCommand.setPty(true)
        kubectlCommand.setDisableProcessInput(false)
        kubectlCommand.addParameter("exec")
        addPodContainerParameters(kubectlCommand, name, container)
        addConsoleParameters(kubectlCommand, true, true)
        // The project setting wins over the global one; if both are null, /bin/bash is used.
        val command = KubernetesApiProjectSettings.getInstance(executor.project).shellCommand
            ?: KubernetesApiGlobalSettings.getInstance().shellCommand
            ?: "/bin/bash"
        // The -- separator keeps the shell command from being read as kubectl options.
        kubectlCommand.addParameters("--", command )
    }
}
