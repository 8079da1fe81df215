/*
 * Validates Kubernetes label keys and values as YAML strings. Each check reads the text through
 * the getEffective helpers, passes it to isLabelTextValid with a key or value flag, and registers
 * an error-level problem with a bundle message when the check fails. As a singleton object it
 * keeps no state between calls.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.isLabelTextValid
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLValue

object KubernetesLabelType : YamlStringType() {
    override fun validateKey(keyValue: YAMLKeyValue, problemsHolder: ProblemsHolder) {
        // A key-value without a key element has nothing to highlight, so validation stops there.
        val key = keyValue.key ?: return
        val keyText = getEffectiveKeyText(keyValue)
        if (!isLabelTextValid(keyText, isKey = true)) {
            problemsHolder.registerProblem(key, KubernetesBundle.getText("KubernetesLabelType.inspection.invalid.key.message"), ProblemHighlightType.ERROR)
        }
    }

    override fun validateValue(value: YAMLValue, problemsHolder: ProblemsHolder) {
        val valueText = getEffectiveText(value)
        if (!isLabelTextValid(valueText, isKey = false)) {
            problemsHolder.registerProblem(value as PsiElement, KubernetesBundle.getText("KubernetesLabelType.inspection.invalid.value.message"), ProblemHighlightType.ERROR)
        }
    }
}
