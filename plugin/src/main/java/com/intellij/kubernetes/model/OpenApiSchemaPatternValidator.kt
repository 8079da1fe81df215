/*
 * Checks a YAML scalar's text against a regular expression taken from an OpenAPI schema pattern,
 * and registers a problem that quotes the pattern when the whole text does not match. The regex is
 * compiled on first use, and values whose asStrictString is null are skipped.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.asStrictString
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLScalar

class OpenApiSchemaPatternValidator(private val patternString: String) : YamlScalarType("pattern validator") {

  companion object {
    /**
     * Matches any text, line breaks included, which a plain dot would miss.
     */
    private val allMatchingRegex = Regex("[\\s\\S]*")
  }

  private val pattern by lazy {
    try {
      Regex(patternString)
    } catch (e: Exception) {
      // a pattern that can't be compiled accepts every value
      allMatchingRegex
    }
  }

  override fun validateScalarValue(value: YAMLScalar, holder: ProblemsHolder) {
    value.asStrictString?.let { text ->
      if (!pattern.matches(text)) {
        holder.registerProblem(value, KubernetesBundle.message("KubernetesModelDefinition.value.should.match.error", patternString))
      }
    }
  }
}
