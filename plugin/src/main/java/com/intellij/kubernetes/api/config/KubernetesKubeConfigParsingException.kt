/*
 * Wraps the underlying failure when a kubeconfig file cannot be parsed.
 */
package com.intellij.kubernetes.api.config

class KubernetesKubeConfigParsingException(fileUrl: String, cause: Throwable)
  : KubernetesInvalidKubeConfigException("Unable to parse file: $fileUrl", fileUrl, cause)
