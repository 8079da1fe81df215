package com.intellij.kubernetes.api

/**
 * The contexts of one or several kubeconfig files, keyed by name, and the kubeconfig content
 * ([KubeConfigEx]) they were read from.
 */
class ContextsConfiguration(val contexts: Map<String, Context>, val kubeConfig: KubeConfigEx) {

  /**
   * Names the contexts, their files and the current context, leaving out users and credentials.
   */
  fun toStringWithoutSensitiveData(): String =
    "ContextsConfiguration(contexts=${contexts.values.map { "${it.name} (${it.kubeConfigUrl})" }}, currentContext=${kubeConfig.currentContext})"

  override fun toString(): String = toStringWithoutSensitiveData()
}
