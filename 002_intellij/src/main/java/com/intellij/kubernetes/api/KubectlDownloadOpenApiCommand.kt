/*
 * Configures a builder to fetch the server's OpenAPI v2 document with kubectl get --raw.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.i18n.KubernetesBundle

/**
 * The command that downloads OpenAPI spec from the server
 */
class KubectlDownloadOpenApiCommand(private val context: Context) : ProcessFlowCommands {
  override fun invoke(kubectlCommand: FlowProcessBuilder) {
    kubectlCommand.title = KubernetesBundle.message("KubectlExecutor.downloadOpenApi.progressTitle")
    kubectlCommand.addParameter("get")
    // A null clusterPath yields --raw=/openapi/v2, while clusterPath /x yields
    // --raw=/x/openapi/v2.
    kubectlCommand.addParameter("--raw=" + (context.clusterPath ?: "") + "/openapi/v2")
  }
}
