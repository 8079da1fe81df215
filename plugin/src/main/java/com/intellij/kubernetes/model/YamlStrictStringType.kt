package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.asStrictString
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLScalar

internal open class YamlStrictStringType: YamlStringType() {
  init {
    displayName = "string"
  }

  /**
   * A scalar that asStrictString cannot read as a strict string is reported as an error; any
   * other value passes silently.
   */
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    scalarValue.asStrictString ?: let {
      holder.registerProblem(scalarValue,
                             KubernetesBundle.message("KubernetesModelDefinition.string.value.expected.error"),
                             ProblemHighlightType.ERROR)
    }
  }

  companion object {
    /**
     * Shared instance; the class keeps no per-use state beyond its display name.
     */
    val instance = YamlStrictStringType()
  }
}
