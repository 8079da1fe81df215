package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.meta.model.YamlComposedTypeBase
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLValue

/**
 * The OpenAPI "oneOf": a value must satisfy exactly one constituent.
 */
internal class KubernetesOneOfType(typeName: String, types: List<YamlMetaType>) : YamlComposedTypeBase(typeName, types) {

  /**
   * Each constituent checks the value on a holder of its own. When none accepts it, the problems of
   * the first constituent are reported; when several accept it, the value is reported as ambiguous.
   */
  override fun validateValue(value: YAMLValue, problemsHolder: ProblemsHolder) {
    val trials = myTypes.map { type -> problemsHolder.fork().also { type.validateValue(value, it) } }
    when (trials.count { !it.hasResults() }) {
      1 -> return
      0 -> trials.firstOrNull()?.results?.forEach { problemsHolder.registerProblem(it) }
      else -> problemsHolder.registerProblem(value, KubernetesBundle.message("KubernetesOneOfType.more.than.one.match.error"))
    }
  }

  companion object {
    /**
     * A single type is returned as is; several are combined under a name made of theirs.
     */
    fun oneOf(vararg types: YamlMetaType): YamlMetaType =
      types.singleOrNull() ?: KubernetesOneOfType(KubernetesAllOfType.composeTypeName("oneOf", types), types.toList())
  }
}
