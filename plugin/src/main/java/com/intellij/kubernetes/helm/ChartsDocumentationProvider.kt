/*
 * Supplies quick documentation for Helm values by wrapping a HelmObject in a DocumentationElement.
 * getCustomDocumentationElement picks the object under the caret. A Go template identifier is
 * resolved through HelmGoTemplateResolver. Any other element is resolved through its enclosing
 * YAML key's chart path and resolveEffectiveObjects. Lookup items that carry a HelmObject get the
 * same wrapper. generateDoc then returns the wrapper's text, so it produces documentation only for
 * DocumentationElement instances.
 */
package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateTypes.IDENTIFIER
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.kubernetes.helm.model.HelmObject
import com.intellij.kubernetes.helm.model.resolveEffectiveObjects
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.lang.documentation.AbstractDocumentationProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLKeyValue

@Suppress("UnstableApiUsage")
class ChartsDocumentationProvider : AbstractDocumentationProvider() {

    override fun generateDoc(element: PsiElement, originalElement: PsiElement?): String? {
        if (element is DocumentationElement) {
            // Any other element type yields null, meaning no documentation from this provider.
            return element.documentation
        }

        return null
    }

    override fun getCustomDocumentationElement(editor: Editor, file: PsiFile, contextElement: PsiElement?): PsiElement? {
        if (contextElement == null) {
            return null
        }

        val resolver = HelmResolver.getInstance(contextElement.project)

        // Chooses the resolution route by token type: Go template identifier tokens versus
        // everything else, which is treated as YAML.
        when (contextElement.node.elementType) {
            IDENTIFIER -> {
                // When a reference resolves to several objects, only the first is documented; none
                // gives null.
                val resolved = HelmGoTemplateResolver.getInstance(contextElement.project).resolveObjectsByReference(contextElement).firstOrNull() ?: return null
                return DocumentationElement(contextElement.manager, resolved)
            }
            else -> {
                // Walks up to the nearest YAMLKeyValue, or the element itself; outside any
                // key-value there is no documentation.
                val definingElement = contextElement.getTypedAncestorOrSelf(YAMLKeyValue::class.java) ?: return null

                // A key whose chart path is unknown, or whose path yields no effective objects,
                // gets null; otherwise the first object is used.
                val resolved = resolver.getPathInChartByDefinitionElement(definingElement)?.let { resolveEffectiveObjects(it).firstOrNull() } ?: return null
                return DocumentationElement(contextElement.manager, resolved)
            }
        }
    }

    /**
     * Lookup items with a HelmObject get the same DocumentationElement wrapper, so
     * completion popups show the same text.
     */
    override fun getDocumentationElementForLookupItem(psiManager: PsiManager?, obj: Any?, element: PsiElement?): PsiElement? {
        if (psiManager == null) {
            return null
        }

        if (obj !is HelmObject) {
            return null
        }

        return DocumentationElement(psiManager, obj)
    }
}
