package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.model.YamlAnyScalarType

/**
 * This type allows any scalar values.
 *
 * @see KubernetesIntOrStringType
 */
internal class KubernetesAnyScalarType(typeName: String, specInfo: ModelData.SpecInfo) : YamlAnyScalarType() {
  /**
   * Shown as "string" in completion and documentation even though any scalar is accepted.
   */
  init {
    displayName = "string"
  }
}
