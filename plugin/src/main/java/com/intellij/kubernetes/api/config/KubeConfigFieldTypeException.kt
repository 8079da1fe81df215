/*
 * Reports a kubeconfig field whose actual type differs from the expected type, naming both types.
 */
package com.intellij.kubernetes.api.config

class KubeConfigFieldTypeException(
  val fieldName: String,
  val expectedType: String,
  val actualType: String,
  fileUrl: String,
) : KubernetesInvalidKubeConfigException(
  "Field '$fieldName' is expected to be of type '$expectedType', but found '$actualType'.",
  fileUrl
)
