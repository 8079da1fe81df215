/*
 * Configures a builder to run kubectl create on one path: a progress title, the create verb, then
 * that path's filename argument.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.i18n.KubernetesBundle
import java.nio.file.Path

/**
 * The command that creates resources in the given [path]
 */
class KubectlCreateCommand(private val path: Path) : ProcessFlowCommands {
  override fun invoke(kubectlCommand: FlowProcessBuilder) {
    kubectlCommand.title = KubernetesBundle.message("KubectlExecutor.create.progressTitle")
    kubectlCommand.addParameter("create")
    addFilenameParameter(kubectlCommand, path)
  }
}
