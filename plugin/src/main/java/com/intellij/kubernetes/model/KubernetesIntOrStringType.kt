/*
 * A scalar type always registered under the name "IntOrString". Its validation accepts every
 * scalar and reports no problems.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLScalar

internal class KubernetesIntOrStringType(typeName: String, specInfo: ModelData.SpecInfo) : YamlScalarType("IntOrString") {
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    // IntOrString has no additional validation rules
  }
}
