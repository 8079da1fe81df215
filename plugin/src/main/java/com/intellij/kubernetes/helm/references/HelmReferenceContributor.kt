/*
 * Attaches references to YAML scalar values in files matching chartFilePattern. For each scalar it
 * asks HelmModelProvider for the file's meta-type provider and looks up the scalar's meta type. If
 * that type is a YamlReferenceType, it produces the references; if any step yields nothing, there
 * are no references.
 */
package com.intellij.kubernetes.helm.references

import com.intellij.kubernetes.chartFilePattern
import com.intellij.kubernetes.helm.model.HelmModelProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLScalar

class HelmReferenceContributor : PsiReferenceContributor() {
	override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
		registrar.registerReferenceProvider(chartFilePattern, object : PsiReferenceProvider() {
			override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
				// Non-scalar YAML elements, such as mappings and sequences, never get references.
				if (element is YAMLScalar) {
					return HelmModelProvider.getInstance().getMetaTypeProvider(element.containingFile)?.getMetaTypeProxy(element)?.metaType
									 ?.let { type ->
										 (type as? YamlReferenceType)?.getReferencesFromValue(element) }
									 ?: emptyArray()
				}
				else {
					return emptyArray()
				}
			}
		})
	}
}
