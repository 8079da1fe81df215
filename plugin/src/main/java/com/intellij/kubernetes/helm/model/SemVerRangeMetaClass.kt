/*
 * Checks that a scalar's effective text parses as an NPM-style range using semver4j's
 * Requirement.buildNPM, and reports a generic error or warning when parsing throws.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.vdurmont.semver4j.Requirement
import com.vdurmont.semver4j.SemverException
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Validates the value as an NPM-style semver range requirement.
 */
internal class SemVerRangeMetaClass(def: Definition) : YamlStringType() {

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    try {
      // The built Requirement is discarded; the call only serves to surface parse exceptions.
      Requirement.buildNPM(scalarValue.getEffectiveText())
    }
    catch (e: SemverException) {
      // The parser's own message is shown when present, with the bundle message as the fallback
      // when it is null.
      val message = e.message ?: KubernetesBundle.message("HelmChartUnknownValuesInspection.invalid.semver.requirement.message")
      holder.registerProblem(scalarValue, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
    }
    catch (e: Exception) {
      // Another exception of the parser, such as a NullPointerException for "> <", also means an
      // invalid range.
      holder.registerProblem(scalarValue, KubernetesBundle.message("HelmChartUnknownValuesInspection.invalid.semver.requirement.message"),
                             ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
    }
  }

}
