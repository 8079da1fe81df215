/*
 * Offers Find Usages and usage highlighting for a Go template string literal that names a Helm
 * template definition. canFindUsages gates both features, so a handler exists only for such
 * literals. The handler captures the project's HelmGoTemplateResolver and the definition once.
 * Each search asks the resolver for usages in the requested scope: they are either streamed to a
 * processor as UsageInfo under a read action, or wrapped as HelmTemplateReference objects for
 * highlighting.
 */
package com.intellij.kubernetes.helm.gotpl

import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.getTemplateDefinition
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.SearchScope
import com.intellij.usageView.UsageInfo
import com.intellij.util.Processor

class TemplateFindUsagesHandlerFactory : FindUsagesHandlerFactory() {
    override fun canFindUsages(element: PsiElement) =
        element is GoTemplateStringLiteral && getTemplateDefinition(element) != null

    override fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler? {
        if (!canFindUsages(element)) {
            return null
        }
        val project = element.project
        val resolver = project.service<HelmGoTemplateResolver>()
        // The guard above has just required this cast and a non-null definition, so the !! relies
        // on that check.
        val definition = getTemplateDefinition(element as GoTemplateStringLiteral)!!
        return object : FindUsagesHandler(element) {
            /**
             * Holds only the outcome of the most recent processElementUsages run and is
             * overwritten on each call.
             */
            private var usagesFound = false

            override fun processElementUsages(
                element: PsiElement,
                processor: Processor<in UsageInfo>,
                options: FindUsagesOptions
            ): Boolean {
                // Calls for any element other than this handler's literal report success without
                // producing usages, so the search goes on.
                if (element != psiElement) {
                    return true
                }
                // Usages are searched and pushed to the given processor on every call, so a repeated
                // search or another scope gets its own results. A run stopped early by the processor
                // returns false.
                run {
                    // The resolver search and every processor call run inside one read action, so
                    // the PSI is read under the read lock.
                    usagesFound = ReadAction.compute<Boolean, RuntimeException> {
                        for (usage in resolver.findTemplateUsages(definition, options.searchScope)) {
                            if (!processor.process(UsageInfo(usage))) {
                                return@compute false
                            }
                        }
                        true
                    }
                }
                return usagesFound
            }

            /**
             * The target literal is added as a highlighted reference only if its virtual file lies
             * inside the scope; a null file leaves it out.
             */
            override fun findReferencesToHighlight(target: PsiElement, searchScope: SearchScope): Collection<PsiReference> {
                val usages = resolver.findTemplateUsages(definition, searchScope)
                return usages
                    .plus(
                        listOfNotNull(
                            target.takeIf { it.getVfsFile()?.let { file -> searchScope.contains(file) } == true }
                        )
                    )
                    .map { HelmTemplateReference(it, target) }
                    .toMutableList()
            }
        }
    }
}
