/*
 * Validates YAML scalars against a schema pattern, compiled lazily into a regex, and reports
 * values that fail to match in full.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getAsStrictString
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLScalar

internal class OpenApiSchemaPatternValidator(private val patternString: String) : YamlScalarType("pattern validator") {
  private val pattern by lazy {
    try {
      patternString.toRegex()
    }
    catch (e: Exception) {
      // A pattern that cannot compile falls back to a match-all regex, so no value is flagged.
      allMatchingRegex
    }
  }
  override fun validateScalarValue(value: YAMLScalar, holder: ProblemsHolder) {
    value.getAsStrictString()?.let {
      // matches needs the whole value to match, not just a part of it.
      if (!(pattern matches it)) {
        holder.registerProblem(value, KubernetesBundle.message("KubernetesModelDefinition.value.should.match.error", patternString))
      }
    }
  }

  companion object {
    private val allMatchingRegex = """[\s\S]*""".toRegex()
  }
}
