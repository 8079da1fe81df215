/*
 * Enforces an OpenAPI minLength bound on a scalar and registers a problem when its strict string
 * value is shorter than minLength.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.asStrictString
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLScalar

class OpenApiSchemaMinLengthValidator(private val minLength: Int) : YamlScalarType("minLength validator") {

  override fun validateScalarValue(value: YAMLScalar, holder: ProblemsHolder) {
    // Scalars that have no strict string form are skipped with no problem.
    value.asStrictString?.let {
      // With minLength 2, "a" (length 1) is reported and "ab" passes.
      if (it.length < minLength) {
        holder.registerProblem(value, KubernetesBundle.message("KubernetesModelDefinition.value.too.short.error", minLength))
      }
    }
  }
}
