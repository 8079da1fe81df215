/*
 * Configures a builder to run kubectl logs for the deployment with the given name, delegating the
 * deployment arguments to addDeploymentParameters.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.i18n.KubernetesBundle

/**
 * The command that downloads the log of a deployment
 */
class KubectlDownloadDeploymentLogCommand(private val name: String) : ProcessFlowCommands {
  override fun invoke(kubectlCommand: FlowProcessBuilder) {
    kubectlCommand.title = KubernetesBundle.message("KubectlExecutor.download.deployment.log.progressTitle")
    kubectlCommand.addParameter("logs")
    addDeploymentParameters(kubectlCommand, name)
  }
}
