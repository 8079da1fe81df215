/*
 * String meta type for version fields. After the base string checks, it flags text that
 * semVerRegex does not match. The Definition parameter matches the constructor that
 * HelmObjectMetaClass looks up for metatype classes.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLScalar

class SemVerMetaClass(def: Definition) : YamlStringType() {

    override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
        super.validateScalarValue(scalarValue, holder)

        // textValue is the scalar's unquoted content, so quoting the version does not affect the
        // match.
        if (!semVerRegex.matches(scalarValue.textValue)) {
            holder.registerProblem(
                scalarValue,
                KubernetesBundle.getText("HelmChartUnknownValuesInspection.invalid.semver.message"),
                ProblemHighlightType.GENERIC_ERROR_OR_WARNING
            )
        }
    }
}
