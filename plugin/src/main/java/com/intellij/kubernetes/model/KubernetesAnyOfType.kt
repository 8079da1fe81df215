package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.model.YamlAnyOfType
import org.jetbrains.yaml.meta.model.YamlMetaType

/**
 * The OpenAPI "anyOf": a value must satisfy at least one constituent.
 */
internal class KubernetesAnyOfType(typeName: String, types: List<YamlMetaType>) : YamlAnyOfType(typeName, types) {

  companion object {
    /**
     * A single type is returned as is; several are combined under a name made of theirs.
     */
    fun anyOf(vararg types: YamlMetaType): YamlMetaType =
      types.singleOrNull() ?: KubernetesAnyOfType(KubernetesAllOfType.composeTypeName("anyOf", types), types.toList())
  }
}
