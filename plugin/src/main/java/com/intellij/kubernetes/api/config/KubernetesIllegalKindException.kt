/*
 * Signals an unaccepted kind value in a kubeconfig, naming the kind and the file.
 */
package com.intellij.kubernetes.api.config

internal class KubernetesIllegalKindException(kind: String?, kubeConfigUrl: String) :
  KubernetesInvalidKubeConfigException("Illegal kind: $kind, kubeconfig file: $kubeConfigUrl", kubeConfigUrl)
