/*
 * Finds the key-value pairs inside one YAML mapping that name a given object of a given resource
 * kind, accepting any of several referrer key names, and returns them as a sequence.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.model.KubernetesResourceReferenceType
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

private class ObjectReferrerFilter(
  private val referrerNames: Collection<String>,
  private val objectName: String,
  private val resourceKind: String
) 
  : (YAMLMapping) -> Sequence<YAMLKeyValue> {

  override fun invoke(yamlDocument: YAMLMapping): Sequence<YAMLKeyValue> =
    PsiTreeUtil.collectElementsOfType(yamlDocument, YAMLKeyValue::class.java)
      .filter {
        // The value's meta type must be a resource reference of the same kind, so an equal name
        // under a referrer key for another kind does not match.
        it.getEffectiveKeyText() in referrerNames && it.getEffectiveValueText() == objectName &&
        (it.getValueK8sMetaTypeProxy()?.metaType as? KubernetesResourceReferenceType)?.resourceKind == resourceKind
      }
      .asSequence()
}
