/*
 * Reports a value when the negated type accepts it, judging acceptance by whether that type's
 * validation leaves a forked holder empty.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLValue

/**
 * The OpenAPI "not": a value is reported when the negated type accepts it.
 */
internal class KubernetesNotType(typeName: String, private val negatedType: YamlMetaType) : YamlMetaType(typeName) {

  override fun validateValue(value: YAMLValue, problemsHolder: ProblemsHolder) {
    // The fork keeps the negated type's own problems out of the real holder.
    val trial = problemsHolder.fork()
    negatedType.validateValue(value, trial)
    if (!trial.hasResults()) {
      problemsHolder.registerProblem(value, KubernetesBundle.message("KubernetesNotType.forbidden.match.error", negatedType.displayName))
    }
  }
}
