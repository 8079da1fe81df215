/*
 * Finds the key-value pairs inside one YAML mapping that refer to a given map entry, and returns
 * them lazily so a caller can chain results across many documents.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.model.MapObjectKeyReferenceType
import com.intellij.kubernetes.references.KubernetesMapResourceEntryReference
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

private class MapEntryReferrerFilter(
  private val key: String,
  private val mapEntryInfo: KubernetesMapResourceEntryReference.MapEntryInfo
) 
  : (YAMLMapping) -> Sequence<YAMLKeyValue> {

  override fun invoke(yamlDocument: YAMLMapping): Sequence<YAMLKeyValue> =
    PsiTreeUtil.collectElementsOfType(yamlDocument, YAMLKeyValue::class.java)
      .filter {
        // A pair matches only if all three hold: its key is literally "key", its value equals the
        // wanted key, and its value's map-key reference type resolves to target info equal to
        // mapEntryInfo. Any other meta type gives null and fails.
        it.getEffectiveKeyText() == "key" && it.getEffectiveValueText() == key && 
        (it.getValueK8sMetaTypeProxy()?.metaType as? MapObjectKeyReferenceType)?.getTargetInfo(it.value as YAMLScalar) == mapEntryInfo
      }
      .asSequence()
}
