/*
 * Checks that a YAML scalar's text parses as an NPM-style semver range with semver4j, and
 * registers a problem on that scalar when parsing throws. The parsed requirement is not kept.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.effectiveText
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.vdurmont.semver4j.Requirement
import com.vdurmont.semver4j.SemverException
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLScalar

class SemVerRangeMetaClass(def: Definition) : YamlStringType() {
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    try {
      Requirement.buildNPM(scalarValue.effectiveText)
    }
    catch (e: SemverException) {
      holder.apply {
        // The SemverException's own message is preferred, and the bundle text is used only when
        // that message is null.
        registerProblem(
         scalarValue,
         e.message ?: KubernetesBundle.getText("HelmChartUnknownValuesInspection.invalid.semver.requirement.message"),
         ProblemHighlightType.GENERIC_ERROR_OR_WARNING
        )
      }
    }
    catch (e: Exception) {
      // Any other exception from parsing also becomes a reported problem with the generic bundle
      // text, so it does not escape the inspection.
      holder.registerProblem(
        scalarValue,
        KubernetesBundle.getText("HelmChartUnknownValuesInspection.invalid.semver.requirement.message"),
        ProblemHighlightType.GENERIC_ERROR_OR_WARNING
      )
    }
  }
}
