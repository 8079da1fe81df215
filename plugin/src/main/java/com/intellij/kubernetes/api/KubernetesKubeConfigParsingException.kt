/*
 * Runtime error for a kubeconfig that could not be parsed, naming its path and keeping the cause.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.i18n.KubernetesBundle

class KubernetesKubeConfigParsingException(kubeConfigPath: String, cause: Throwable)
  : RuntimeException(KubernetesBundle.message("kubernetes.kubeconfig.parsing.error.message", kubeConfigPath), cause)
