/*
 * Wraps a SnakeYAML parsing error as an invalid-kubeconfig exception, copying its message and
 * keeping it as the cause.
 */
package com.intellij.kubernetes.api.config

import org.yaml.snakeyaml.error.YAMLException

internal class KubeConfigSyntaxException(
    cause: YAMLException,
    fileUrl: String,
) : KubernetesInvalidKubeConfigException(
    message = "Cannot parse YAML syntax: ${cause.message}",
    fileUrl = fileUrl,
    cause = cause,
)
