package com.intellij.kubernetes.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.references.KubernetesMapResourceEntryReference.MapEntryInfo
import com.intellij.kubernetes.references.KubernetesMapResourceKeyReference
import com.intellij.kubernetes.references.KubernetesResourceReference.ResourceInfo
import com.intellij.psi.PsiReference
import io.kubernetes.client.common.KubernetesObject
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * A key of the map object that the mapping around the key names, e.g. `items[].key` of a ConfigMap
 * volume. Its reference resolves to the key's data entries in the project's files and in the cluster.
 */
class StaticMapObjectKeyReferenceType<T : KubernetesObject>(
  typeName: String,
  private val adapter: JointMapResourceDataAdapter<T>,
  private val nameManipulator: MapObjectNameManipulatorBase
) : MapObjectKeyReferenceType(typeName) {

  override fun getTargetInfo(value: YAMLScalar): MapEntryInfo? =
    nameManipulator.getMapObjectName(value)?.let { name ->
      MapEntryInfo(ResourceInfo(adapter.resourceKind, name), value.getEffectiveText())
    }

  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> =
    getTargetInfo(valueScalar)
      ?.let { arrayOf<PsiReference>(KubernetesMapResourceKeyReference(valueScalar, adapter, it)) }
    ?: emptyArray()

  /**
   * A key is reported only when map objects of the name are found and none of them holds the key.
   */
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val targetInfo = getTargetInfo(scalarValue) ?: return
    val keys = findKeys(scalarValue, targetInfo.resourceInfo.name) ?: return
    if (targetInfo.key !in keys) {
      holder.registerProblem(scalarValue,
                             KubernetesBundle.message("MapObjectKeyReferenceType.unknown.key.error",
                                                      targetInfo.key, adapter.resourceKind, targetInfo.resourceInfo.name),
                             ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
    }
  }

  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> =
    nameManipulator.getMapObjectName(insertedScalar)
      ?.let { findKeys(insertedScalar, it) }
      .orEmpty()
      .map { LookupElementBuilder.create(it) }

  /**
   * The keys of the map objects named [name] in the project's files and in the cluster; null when
   * there is no such object.
   */
  private fun findKeys(value: YAMLScalar, name: String): Set<String>? {
    val (inSources, inCluster) = QueryJointMapResourcesCSS.getInstance(value.project)
      .queryJointMapObjects(value, adapter, name, 100L)
    if (inSources.isEmpty() && inCluster.isEmpty()) return null
    return inSources.flatMap { adapter.findDataKeyValues(it) }.mapTo(LinkedHashSet()) { it.getEffectiveKeyText() } +
           inCluster.flatMap { adapter.getKeys(it) }
  }
}
