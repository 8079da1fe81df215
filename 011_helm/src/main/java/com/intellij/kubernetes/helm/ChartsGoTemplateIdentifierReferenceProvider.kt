package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateTypes.IDENTIFIER
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

class ChartsGoTemplateIdentifierReferenceProvider : PsiReferenceProvider() {

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // The registered pattern already limits this to identifiers; the check guards against
        // direct calls.
        if (element.node.elementType != IDENTIFIER) {
            return PsiReference.EMPTY_ARRAY
        }

        // The second argument differs from the documentation provider's call, which leaves it at
        // its default.
        val resolved = HelmResolver.getInstance(element.project)
                .resolveObjectByReference(element, true)

        // An unresolved identifier gets no reference rather than a dangling one.
        return resolved?.let { arrayOf<PsiReference>(ChartsReference(element, it)) } ?: PsiReference.EMPTY_ARRAY
    }
}
