package com.intellij.kubernetes.api

import com.intellij.kubernetes.i18n.KubernetesBundle

/**
 * The command that downloads the log of a pod container
 */
class KubectlDownloadPodLogCommand(private val name: String, private val container: String) : ProcessFlowCommands {
  override fun invoke(kubectlCommand: FlowProcessBuilder) {
    kubectlCommand.title = KubernetesBundle.message("KubectlExecutor.download.pod.log.progressTitle")
    kubectlCommand.addParameter("logs")
    // Both pod name and container are passed so the log comes from that one container.
    addPodContainerParameters(kubectlCommand, name, container)
  }
}
