/*
 * Enforces an OpenAPI maximum on a numeric scalar. When exclusiveMaximum is set, a value equal to
 * the bound is also rejected, with its own message.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.asFloat
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLScalar

class OpenApiSchemaMaximumValidator(private val maximum: Float, private val exclusiveMaximum: Boolean)
  : YamlScalarType("maximum validator") {

  override fun validateScalarValue(value: YAMLScalar, holder: ProblemsHolder) {
    // Values that do not read as a float are skipped.
    value.asFloat?.let {
      if (it > maximum) {
        holder.registerProblem(value, KubernetesBundle.message("KubernetesModelDefinition.value.should.not.greater.error", maximum))
      }
      // Equality uses areEqual, not ==. With maximum 10 and the exclusive flag, 10 gets this
      // message and 10.5 gets the one above.
      if (exclusiveMaximum && it.areEqual(maximum)) {
        holder.registerProblem(value, KubernetesBundle.message("KubernetesModelDefinition.value.should.not.greater.or.equal.error",
                                                               maximum))
      }
    }
  }
}
