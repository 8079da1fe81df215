/*
 * Registers the two reference providers for chart template files matched by
 * chartsTemplateFilePattern. Go template IDENTIFIER tokens go to the identifier provider, and
 * GoTemplateStringLiteral elements go to the string provider.
 */
package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateTypes
import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar

class ChartsGoTemplateReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // Each pattern joins the file pattern and the element pattern with and, so matching
        // elements outside chart templates get neither provider.
        registrar.registerReferenceProvider(
                chartsTemplateFilePattern.and(PlatformPatterns.psiElement(GoTemplateTypes.IDENTIFIER)),
                ChartsGoTemplateIdentifierReferenceProvider()
        )
        registrar.registerReferenceProvider(
                chartsTemplateFilePattern.and(PlatformPatterns.psiElement(GoTemplateStringLiteral::class.java)),
                ChartsGoTemplateStringReferenceProvider()
        )
    }
}
