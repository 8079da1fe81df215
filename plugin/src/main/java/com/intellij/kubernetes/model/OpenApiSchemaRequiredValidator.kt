/*
 * For a YAML mapping, reports each name in the required set for which getKeyValueByKeyIgnoreSpaces
 * finds no key-value. Each missing name gives its own problem, attached to the mapping itself.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLValue

class OpenApiSchemaRequiredValidator(private val requiredProperties: Set<String>) : YamlMetaClass("required validator") {

  override fun validateValue(value: YAMLValue, holder: ProblemsHolder) {
    // Values that are not mappings have no keys to look up, so nothing is reported for them.
    if (value !is YAMLMapping) {
      return
    }
    for (property in requiredProperties) {
      value.getKeyValueByKeyIgnoreSpaces(property) ?: run {
        holder.registerProblem(value, KubernetesBundle.message("KubernetesModelDefinition.missing.required.property.error", property))
      }
    }
  }
}
