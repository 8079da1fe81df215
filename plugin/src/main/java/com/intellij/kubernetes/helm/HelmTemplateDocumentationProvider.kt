/*
 * Supplies quick documentation for Helm template objects, both under the caret and in completion
 * lists. It wraps a HelmObject in a DocumentationElement, and generateDoc then returns that
 * element's text.
 */
package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateTypes
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.kubernetes.helm.model.HelmObject
import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

class HelmTemplateDocumentationProvider : DocumentationProvider {

    override fun generateDoc(element: PsiElement, originalElement: PsiElement?): String? {
        // Only elements built by the methods below carry text, so any other element gets no
        // documentation.
        return (element as? DocumentationElement)?.documentation
    }

    override fun getCustomDocumentationElement(editor: Editor, file: PsiFile, contextElement: PsiElement?, targetOffset: Int): PsiElement? {
        return contextElement?.let {
            with(HelmGoTemplateResolver.getInstance(contextElement.project)) {
                // Only identifier tokens are resolved. Other tokens, or a null context, give null.
                when (contextElement.node.elementType) {
                    // When the reference resolves to several objects, only the first is
                    // documented. If it resolves to none, the result is null.
                    GoTemplateTypes.IDENTIFIER -> resolveObjectsByReference(contextElement).firstOrNull()
                        ?.let { DocumentationElement(contextElement.manager, it) }
                    else -> null
                }
            }
        }
    }

    /**
     * A completion item is documented only when it is a HelmObject and a PsiManager is
     * given.
     */
    override fun getDocumentationElementForLookupItem(psiManager: PsiManager?, `object`: Any?, element: PsiElement?): PsiElement? {
        // documentation for completion lookup items
        return psiManager?.let {
            (`object` as? HelmObject)
                ?.let { DocumentationElement(psiManager, it) }
        }
    }
}
