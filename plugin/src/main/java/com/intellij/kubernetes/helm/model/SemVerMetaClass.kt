/*
 * Validates a scalar as a semantic version: after the base string checks, any text that
 * semVerRegex does not match in full gets a generic error or warning.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLScalar

internal class SemVerMetaClass(def: Definition) : YamlStringType() {

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    super.validateScalarValue(scalarValue, holder)
    // Regex.matches requires the whole textValue to match, not just a substring of it.
    val matches = semVerRegex.matches(scalarValue.textValue)
    if (!matches) {
      holder.registerProblem(
        scalarValue,
        KubernetesBundle.message("HelmChartUnknownValuesInspection.invalid.semver.message"),
        ProblemHighlightType.GENERIC_ERROR_OR_WARNING)

    }
  }

}
