/*
 * Attaches references to YAML elements that the Kubernetes patterns match. A matched scalar gets a
 * selector value reference, a self-reference for a declared label value, or whatever references
 * its meta type derives from the value. A matched key-value gets a label key reference when it is
 * a declared object label or a selector match label.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.getMetaTypeProvider
import com.intellij.kubernetes.getObjectLabel
import com.intellij.kubernetes.getSelectorMatchLabel
import com.intellij.kubernetes.k8sKeyValuePattern
import com.intellij.kubernetes.k8sValuePattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Registers [PsiReferenceProvider]s to element patterns
 */
class KubernetesReferenceContributor : PsiReferenceContributor() {

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    registrar.registerReferenceProvider(
      k8sValuePattern,
      object : PsiReferenceProvider() {

      override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        if (element !is YAMLScalar) return arrayOf()
        // The checks run in this order and the first that applies wins; the meta type is consulted
        // only when neither label helper finds a label.
        if (getSelectorMatchLabel(element) != null) return arrayOf(LabelValueReference(element))
        if (getObjectLabel(element) != null) return arrayOf(LabelValueSelfReference(element))
        val type: YamlMetaTypeProvider.MetaTypeProxy? = getMetaTypeProvider(element)?.getMetaTypeProxy(element)
        // Only a YamlReferenceType produces references; a missing provider, proxy or other meta
        // type ends in an empty array.
        val refs: Array<PsiReference>? = (type?.metaType as? YamlReferenceType)?.getReferencesFromValue(element)
        return refs ?: arrayOf()
      }
    })

    registrar.registerReferenceProvider(k8sKeyValuePattern, object : PsiReferenceProvider() {
      override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        if (element !is YAMLKeyValue) return arrayOf()
        // A key qualifies if either helper recognises it, so object labels and selector labels
        // both get a key reference.
        return if (getObjectLabel(element) == null && getSelectorMatchLabel(element) == null) {
          arrayOf()
        }
        else {
          arrayOf(LabelKeyReference(element))
        }
      }
    })
  }
}
