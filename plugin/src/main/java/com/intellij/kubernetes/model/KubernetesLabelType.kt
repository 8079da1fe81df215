/*
 * Checks label keys and values with isLabelTextValid, passing true for keys and false for values.
 * Failures are reported as errors. The text comes from getEffectiveKeyText and getEffectiveText
 * rather than the raw element text.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.isLabelTextValid
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLValue

/**
 * Validates label keys and values.
 */
internal object KubernetesLabelType : YamlStringType() {
  override fun validateKey(keyValue: YAMLKeyValue, problemsHolder: ProblemsHolder) {
    val key = keyValue.key
    // An entry without a key element is skipped, because the problem has nothing to attach to.
    if (key != null && !isLabelTextValid(keyValue.getEffectiveKeyText(), true)) {
      problemsHolder.registerProblem(key, KubernetesBundle.message("KubernetesLabelType.inspection.invalid.key.message"), ProblemHighlightType.ERROR)
    }
  }

  override fun validateValue(value: YAMLValue, problemsHolder: ProblemsHolder) {
    // The value problem is attached to the whole value element.
    if (!isLabelTextValid(value.getEffectiveText(), false)) {
      problemsHolder.registerProblem(value, KubernetesBundle.message("KubernetesLabelType.inspection.invalid.value.message"), ProblemHighlightType.ERROR)
    }
  }
}
