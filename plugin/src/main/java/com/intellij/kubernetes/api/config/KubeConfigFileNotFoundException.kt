/*
 * Invalid-kubeconfig exception whose message names the missing file's URL.
 */
package com.intellij.kubernetes.api.config

class KubeConfigFileNotFoundException(
    fileUrl: String,
) : KubernetesInvalidKubeConfigException(
    message = "KubeConfig file not found: $fileUrl",
    fileUrl = fileUrl,
)
