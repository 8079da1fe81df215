/*
 * Enforces an OpenAPI minimum on a numeric scalar. When exclusiveMinimum is set, a value equal to
 * the bound is also rejected, with its own message.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.asFloat
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLScalar

class OpenApiSchemaMinimumValidator(private val minimum: Float, private val exclusiveMinimum: Boolean)
  : YamlScalarType("minimum validator") {

  override fun validateScalarValue(value: YAMLScalar, holder: ProblemsHolder) {
    // Values that do not read as a float are skipped.
    value.asFloat?.let {
      if (it < minimum) {
        holder.registerProblem(value, KubernetesBundle.message("KubernetesModelDefinition.value.should.not.less.error", minimum))
      }
      // Equality uses areEqual, not ==. With minimum 0 and the exclusive flag, 0 gets this message
      // and -1 gets the one above.
      if (exclusiveMinimum && it.areEqual(minimum)) {
        holder.registerProblem(value, KubernetesBundle.message("KubernetesModelDefinition.value.should.not.less.or.equal.error",
                                                               minimum))
      }
    }
  }
}
