/*
 * Enforces an OpenAPI maxLength bound on a scalar and registers a problem when its strict string
 * value is longer than maxLength.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.asStrictString
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLScalar

class OpenApiSchemaMaxLengthValidator(private val maxLength: Int) : YamlScalarType("maxLength validator") {

  override fun validateScalarValue(value: YAMLScalar, holder: ProblemsHolder) {
    // Scalars that have no strict string form are skipped with no problem.
    value.asStrictString?.let {
      // With maxLength 3, "abcd" (length 4) is reported and "abc" passes.
      if (it.length > maxLength) {
        holder.registerProblem(value, KubernetesBundle.message("KubernetesModelDefinition.value.too.long.error", maxLength))
      }
    }
  }
}
