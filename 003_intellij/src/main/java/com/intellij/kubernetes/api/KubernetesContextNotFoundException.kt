/*
 * Error raised when the current-context names no defined context; its message gives that name, the
 * defined context names comma-separated, and the kubeconfig path.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.i18n.KubernetesBundle

internal class KubernetesContextNotFoundException(kubeConfigPath: String,
                                                  configuration: ContextsConfiguration)
  : IllegalArgumentException(
  KubernetesBundle.message(
    "kubernetes.context.not.found.message",
    configuration.currentContextName,
    configuration.contexts.keys.joinToString(),
    kubeConfigPath
  )
)
