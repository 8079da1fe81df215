/*
 * Reports env entries of a Kubernetes Container mapping that share a name, and attaches a quick
 * fix that removes the entry. The visitor resolves the mapping's meta type through the given
 * provider and groups each env item's name scalar by trimmed text. It then registers a problem
 * with the holder for every scalar in a group of two or more.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.KubernetesModelDefinition
import com.intellij.kubernetes.model.shortName
import com.intellij.util.containers.MultiMap
import org.jetbrains.yaml.meta.impl.YamlMetaTypeInspectionBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem

class KubernetesDuplicatedEnvVarVisitor(
  private val metaTypeProvider: YamlMetaTypeProvider,
  private val holder: ProblemsHolder
) : YamlMetaTypeInspectionBase.SimpleYamlPsiVisitor() {

  override fun visitYAMLMapping(mapping: YAMLMapping) {
    val containerType = metaTypeProvider.getMetaTypeProxy(mapping)?.metaType as? KubernetesModelDefinition ?: return
    if (containerType.shortName != "Container") return

    mapping.getAllKeyValuesByKeyIgnoreSpaces("env").forEach { keyValue ->
      val sequence = keyValue.value as? YAMLSequence ?: return

      // A sequence holding Go template statements ends the check for this mapping.
      if (sequence.containsSpecialGoTemplateStatements()) return

      val envVarsDefinitions = MultiMap<String, YAMLScalar>()
      // Items that are not mappings, or whose name value is not a scalar, are skipped. Trimming
      // makes " A" and "A" count as the same name.
      sequence.items
        .mapNotNull { item ->
          val keyValueInItem = item.value as? YAMLMapping
          val keyValue = keyValueInItem?.getKeyValueByKeyIgnoreSpaces("name") ?: return@mapNotNull null
          keyValue.value as? YAMLScalar
        }
        .forEach { keyScalar ->
          envVarsDefinitions.putValue(keyScalar.textValue.trim(), keyScalar)
        }

      for ((envVarName, duplicatedEnvVarsKeys) in envVarsDefinitions.entrySet()) {
        // Every occurrence is flagged, the first one included: names A, B, A give two problems on
        // the two A scalars and none for B.
        if (duplicatedEnvVarsKeys.size <= 1) continue

        duplicatedEnvVarsKeys.forEach { duplicatedEnvVarKey ->
          val message = KubernetesBundle.getText("KubernetesDuplicatedEnvVarInspection.duplicated.message", envVarName)
          // scalar -> key-value -> mapping -> sequence item of the env entry
          val itemToRemove = duplicatedEnvVarKey.parent.parent.parent as YAMLSequenceItem
          val quickFix = RemoveDuplicatedEnvVarQuickFix(itemToRemove)
          holder.registerProblem(duplicatedEnvVarKey, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, quickFix)
        }
      }
    }
  }
}
