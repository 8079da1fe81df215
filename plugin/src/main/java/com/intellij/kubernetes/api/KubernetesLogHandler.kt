package com.intellij.kubernetes.api

import com.intellij.util.messages.Topic

/**
 * Receives the output of the kubectl commands run for a model, to show it in that model's log.
 */
interface KubernetesLogHandler {
  fun printNormal(apiModel: KubernetesApiModel, message: String)

  fun printError(apiModel: KubernetesApiModel, message: String)

  fun printSystem(apiModel: KubernetesApiModel, message: String)

  companion object {
    @Topic.ProjectLevel
    @JvmField
    val TOPIC: Topic<KubernetesLogHandler> = Topic.create("K8s log handler", KubernetesLogHandler::class.java)
  }
}
