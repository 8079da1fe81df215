/*
 * Runs find-usages and usage highlighting for Helm chart values. HelmResolver maps the defining
 * PSI element to a resolved object, and that object's findUsages supplies the usage elements for
 * the requested scope. processElementUsages passes each usage to the platform processor as a
 * UsageInfo. findReferencesToHighlight wraps each usage in an immediate reference to the highlight
 * target. Other objects resolved from the same defining element are offered as secondary elements,
 * so their usages are searched too.
 */
package com.intellij.kubernetes.helm

import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.util.TextRange
import com.intellij.pom.PomTargetPsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.search.SearchScope
import com.intellij.usageView.UsageInfo
import com.intellij.util.Processor
import java.util.Collections

class ChartsFindUsagesHandler(
        private val element: PsiElement,
        superElement: PsiElement
) : FindUsagesHandler(superElement) {

    /**
     * One project-level resolver is fetched when the handler is built and reused by every method.
     */
    private val resolver = HelmResolver.getInstance(project)
    /**
     * Holds the outcome of the latest search and is what processElementUsages returns.
     */
    private var usagesFound = false

    override fun getSecondaryElements(): Array<PsiElement> {
        // Keeps only defining elements that are not equivalent to the primary element, are
        // PsiNamedElement and are not POM targets; objects without a defining element are dropped.
        return resolver.resolveAllObjectsByDefiningElement(psiElement)
                .mapNotNull { it.definingElement }
                .filterNot { it.isEquivalentTo(psiElement) }
                .filter { it is PsiNamedElement && it !is PomTargetPsiElement }
                .toTypedArray()
    }

    override fun processElementUsages(element: PsiElement, processor: Processor<UsageInfo>, options: FindUsagesOptions): Boolean {
        // Secondary elements are not searched here; returning true reports nothing and lets the
        // search go on.
        if (element != psiElement) {
            return true
        }

        // Each call searches again and hands every usage to its own processor. A false result
        // means the processor asked to stop.
        run {
            // PSI and resolver lookups run inside a read action; the lambda's Boolean becomes the
            // stored result.
            usagesFound = ReadAction.compute<Boolean, Throwable> {
                // find and process usages of references to this element entries, if any
                val resolved = resolver.resolveObjectByDefiningElement(element) ?: return@compute true
                val usages = resolved.findUsages(options.searchScope) ?: return@compute true
                usages.forEach { usage ->
                    if (!processor.process(UsageInfo(usage))) {
                        // Stops at the first usage the processor rejects, so the remaining usages
                        // are not reported.
                        return@compute false
                    }
                }

                return@compute true
            }
        }

        return usagesFound
    }

    /**
     * Uses the element given to the constructor, not target, for the lookup. Each usage becomes a
     * reference over its whole text: a usage 7 characters long gets TextRange(0, 7) and resolves
     * to target. No resolved object or no usages gives an empty list.
     */
    override fun findReferencesToHighlight(target: PsiElement, searchScope: SearchScope): MutableCollection<PsiReference> {
        val found = resolver.resolveObjectByDefiningElement(element)
        return found?.findUsages(searchScope)
                ?.map { usage -> PsiReferenceBase.Immediate(usage, TextRange(0, usage.textLength), target)}
                ?.toMutableList<PsiReference>() ?: Collections.emptyList()
    }
}
