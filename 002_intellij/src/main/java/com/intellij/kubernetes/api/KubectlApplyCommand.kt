package com.intellij.kubernetes.api

import com.intellij.kubernetes.i18n.KubernetesBundle
import java.nio.file.Path

/**
 * The command that applies the configuration to all of the given [paths]
 */
class KubectlApplyCommand(private val paths: List<Path>) : ProcessFlowCommands {
  override fun invoke(kubectlCommand: FlowProcessBuilder) {
    kubectlCommand.title = KubernetesBundle.message("KubectlExecutor.apply.progressTitle")
    kubectlCommand.addParameter("apply")
    // Each path adds its own filename parameter, so an empty list leaves a bare "apply" with no
    // file.
    for (path in paths) {
      addFilenameParameter(kubectlCommand, path)
    }
  }
}
