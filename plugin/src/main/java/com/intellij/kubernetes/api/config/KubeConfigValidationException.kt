package com.intellij.kubernetes.api.config

/**
 * Thrown when a KubeConfig file fails validation.
 *
 * @param message A descriptive message explaining the validation error.
 * @param fileUrl The URL of the KubeConfig file that failed validation.
 */
internal class KubeConfigValidationException(
    message: String,
    fileUrl: String,
) : KubernetesInvalidKubeConfigException(
    message = message,
    fileUrl = fileUrl,
)
