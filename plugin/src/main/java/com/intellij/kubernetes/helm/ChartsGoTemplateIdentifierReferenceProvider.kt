/*
 * Gives a Go template identifier in a chart template a RegularHelmValueReference built from the
 * identifier's path in the chart. The reference is created only when the identifier resolves to at
 * least one Helm object.
 */
package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateTypes.IDENTIFIER
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.kubernetes.helm.references.RegularHelmValueReference
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

class ChartsGoTemplateIdentifierReferenceProvider : PsiReferenceProvider() {

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        if (element.node.elementType != IDENTIFIER) {
            return PsiReference.EMPTY_ARRAY
        }

        val resolver = HelmGoTemplateResolver.getInstance(element.project)
        // The chart path is computed only after a non-empty resolve; an empty resolve or a null
        // path leaves resolved null and yields the empty array.
        val resolved = resolver.resolveObjectsByReference(element, true).takeIf { it.isNotEmpty() }
                ?.let { resolver.getPathInChartByGoTemplateReference(element) }

        return resolved?.let { arrayOf<PsiReference>(RegularHelmValueReference(element, it)) } ?: PsiReference.EMPTY_ARRAY
    }
}
