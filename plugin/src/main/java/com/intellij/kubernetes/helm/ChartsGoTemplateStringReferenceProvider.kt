/*
 * Returns the reference that createTemplateReference builds for a Go template string literal, as a
 * one-element array. Other elements, or a null result, give an empty array.
 */
package com.intellij.kubernetes.helm

import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

class ChartsGoTemplateStringReferenceProvider : PsiReferenceProvider() {

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        if (element !is GoTemplateStringLiteral) {
            return PsiReference.EMPTY_ARRAY
        }

        return createTemplateReference(element)?.let { arrayOf(it) } ?: PsiReference.EMPTY_ARRAY
    }
}
