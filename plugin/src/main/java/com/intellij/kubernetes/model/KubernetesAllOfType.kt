package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.meta.model.YamlComposedTypeBase
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLValue

/**
 * The OpenAPI "allOf": a value must satisfy every constituent, so each constituent checks it and
 * reports its own problems.
 */
internal open class KubernetesAllOfType(typeName: String, types: List<YamlMetaType>) : YamlComposedTypeBase(typeName, types) {

  override fun validateKey(keyValue: YAMLKeyValue, problemsHolder: ProblemsHolder) {
    myTypes.forEach { it.validateKey(keyValue, problemsHolder) }
  }

  override fun validateValue(value: YAMLValue, problemsHolder: ProblemsHolder) {
    myTypes.forEach { it.validateValue(value, problemsHolder) }
  }

  companion object {
    /**
     * A single type is returned as is; several are combined under a name made of theirs.
     */
    fun allOf(vararg types: YamlMetaType): YamlMetaType =
      types.singleOrNull() ?: KubernetesAllOfType(composeTypeName("allOf", types), types.toList())

    internal fun composeTypeName(kind: String, types: Array<out YamlMetaType>): String =
      types.joinToString(", ", prefix = "$kind(", postfix = ")") { it.typeName }
  }
}
