/*
 * Lets find-usages and usage highlighting work on YAML key-values that getLabel recognises as
 * labels. The factory accepts only such elements and builds a new anonymous handler for each one.
 * The handler asks the Kubernetes resolver for the label's declarations, which become the primary
 * elements. It also asks for the label's referrers, which it reports as usages or wraps as
 * LabelKeyReference for highlighting. Text-occurrence search is switched off.
 */
package com.intellij.kubernetes.references

import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.kubernetes.getKubernetesResolver
import com.intellij.kubernetes.getLabel
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.SearchScope
import com.intellij.usageView.UsageInfo
import com.intellij.util.Processor
import org.jetbrains.yaml.psi.YAMLKeyValue

class KubernetesLabelKeyFindUsagesHandlerFactory : FindUsagesHandlerFactory() {

  override fun canFindUsages(element: PsiElement) =
    element is YAMLKeyValue && getLabel(element) != null

  override fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean) =
    if (!canFindUsages(element)) {
      null
    } else {
      object: FindUsagesHandler(element) {

        val resolver = getKubernetesResolver(project)

        /**
         * Together with searchedProcessor, this skips a repeat search when the same processor
         * instance comes back after a run that returned true.
         */
        private var usagesFound: Boolean = false

        private var searchedProcessor: Any? = null

        override fun getPrimaryElements(): Array<PsiElement> {
          val label = getLabel(element)
          return if (label != null) {
            val name = label.first
            val result = resolver.findTargetLabelDeclarationsForUsages(element, name, null)
            // With no declaration found, it falls back to the base class's primary elements so the
            // search still has a target.
            if (result.isNotEmpty()) result.toTypedArray() else super.getPrimaryElements()
          } else super.getPrimaryElements()
        }

        override fun processElementUsages(element: PsiElement, processor: Processor<in UsageInfo>, options: FindUsagesOptions) =
          if (usagesFound && searchedProcessor === processor) {
            true
          } else {
            searchedProcessor = processor
            // The search walks PSI, so it runs under a read action. all stops at the first usage
            // the processor rejects, which leaves usagesFound false so the next call searches
            // again. An element without a label counts as true.
            usagesFound = ReadAction.compute<Boolean, Throwable> {
              getLabel(element)?.let { label ->
                val name = label.first
                resolver.findLabelReferrers(options.searchScope, element, name, null)
                  .all { reference -> processor.process(UsageInfo(reference)) }
              } ?: true
            }
            usagesFound
          }

        override fun findReferencesToHighlight(target: PsiElement, searchScope: SearchScope): Collection<PsiReference> {
          return getLabel(target)?.let { label ->
            val name = label.first
            val referrers = resolver.findLabelReferrers(searchScope, element, name, null)
            val declarations = resolver.findTargetLabelDeclarationsForUsages(searchScope, element, name, null)
            // Wrapping both referrers and declarations lets every occurrence of the key be
            // highlighted, not only the referrers.
            referrers.plus(declarations).map { LabelKeyReference(it) }.toMutableList()
          } ?: mutableListOf()
        }

        override fun isSearchForTextOccurrencesAvailable(psiElement: PsiElement, isSingleFile: Boolean) =
          false

      }
    }

}
