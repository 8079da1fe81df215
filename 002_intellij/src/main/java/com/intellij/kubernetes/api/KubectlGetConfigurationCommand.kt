/*
 * Configures a builder to print the merged kube-config of the loaded files with kubectl config
 * view --raw, showing progress.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/**
 * The command that gets effective kube-config for loaded [kubeConfigFiles].
 */
class KubectlGetConfigurationCommand(private val kubeConfigFiles: Set<VirtualFile>) : ProcessFlowCommands {
  override fun invoke(buildProcessFlow: FlowProcessBuilder) {
    buildProcessFlow.title = KubernetesBundle.message("KubectlExecutor.getConfiguration.progressTitle")
    buildProcessFlow.addParameter("config")
    // The paths are joined with the platform path separator, so /a/config and /b/config become
    // /a/config:/b/config on Unix.
    buildProcessFlow.withEnvironment("KUBECONFIG", kubeConfigFiles.joinToString(separator = File.pathSeparator, transform = { it.path }))
    buildProcessFlow.addParameters("view", "--raw")
    buildProcessFlow.withProgress = true
  }
}
