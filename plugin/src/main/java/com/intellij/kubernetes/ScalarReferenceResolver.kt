/*
 * Returns a scalar's reference to the target element, or null when the scalar has no reference
 * meta type.
 */
package com.intellij.kubernetes

import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLScalar

internal class ScalarReferenceResolver(private val referenceTarget: PsiNamedElement) : (YAMLScalar) -> PsiReference? {
  override fun invoke(value: YAMLScalar): PsiReference? =
    value.getK8sMetaTypeProxy()?.metaType
      ?.let { it as? YamlReferenceType }
      ?.getReferencesFromValue(value)
      ?.firstOrNull()
      ?.takeIf {
        // Only the first reference from the value reaches this test; later ones are ignored even
        // if they would match.
        it.isReferenceTo(referenceTarget)
      }
}
