/*
 * Configures a builder to run kubectl delete over several paths, adding one filename argument per
 * path in list order.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.i18n.KubernetesBundle
import java.nio.file.Path

/**
 * The command that deletes resources found in given [paths]
 */
class KubectlDeletePathsCommand(private val paths: List<Path>) : ProcessFlowCommands {
  override fun invoke(kubectlCommand: FlowProcessBuilder) {
    kubectlCommand.title = KubernetesBundle.message("KubectlExecutor.delete.progressTitle")
    kubectlCommand.addParameter("delete")
    // An empty list leaves only the delete verb.
    for (path in paths) {
      addFilenameParameter(kubectlCommand, path)
    }
  }
}
