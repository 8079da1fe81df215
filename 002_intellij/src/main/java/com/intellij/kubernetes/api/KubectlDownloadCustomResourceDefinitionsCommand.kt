/*
 * Stateless singleton configuring a builder to fetch custom resource definitions with kubectl get,
 * asking for YAML output through toOutputParameter rather than a literal flag.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.i18n.KubernetesBundle

/**
 * The command that downloads all custom resource definitions as yaml
 */
object KubectlDownloadCustomResourceDefinitionsCommand: ProcessFlowCommands {
  override fun invoke(kubectlCommand: FlowProcessBuilder) {
    kubectlCommand.title = KubernetesBundle.message("custom.resource.definitions.download.progressTitle")
    kubectlCommand.addParameter("get")
    kubectlCommand.addParameters(
      "customresourcedefinitions",
      toOutputParameter("yaml"))
  }
}
