/*
 * Invalid-kubeconfig exception reporting that the parsed root was not a map, naming the actual
 * type.
 */
package com.intellij.kubernetes.api.config

internal class KubeConfigRootStructureException(
    actualType: String,
    fileUrl: String,
) : KubernetesInvalidKubeConfigException(
    message = "Invalid KubeConfig structure. Expected a root dictionary (Map), but found '$actualType'.",
    fileUrl = fileUrl,
)
