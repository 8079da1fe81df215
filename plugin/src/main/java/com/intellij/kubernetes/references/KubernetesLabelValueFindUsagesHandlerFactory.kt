/*
 * Lets Find Usages and usage highlighting work on YAML scalars that getObjectLabel recognizes as
 * object label values. The factory accepts only those scalars and builds a handler around the
 * project's Kubernetes resolver. The resolver's label referrers within the search scope are
 * reported as usages or as highlight references. Declarations it finds for the same label are
 * offered as secondary elements, and text-occurrence search is switched off.
 */
package com.intellij.kubernetes.references

import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.kubernetes.getKubernetesResolver
import com.intellij.kubernetes.getObjectLabel
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.SearchScope
import com.intellij.usageView.UsageInfo
import com.intellij.util.Processor
import org.jetbrains.yaml.psi.YAMLScalar
import java.util.Collections

class KubernetesLabelValueFindUsagesHandlerFactory : FindUsagesHandlerFactory() {

  override fun canFindUsages(element: PsiElement): Boolean =
    when (element) {
      is YAMLScalar -> getObjectLabel(element) != null
      else -> false
    }

  override fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler? {
    // Elements that fail canFindUsages get no handler, so the handler below only ever wraps a
    // recognized label scalar.
    if (!canFindUsages(element)) return null
    val handler = object : FindUsagesHandler(element) {

      val resolver = getKubernetesResolver(project)

      override fun getSecondaryElements(): Array<PsiElement> {
        val elementLabel = getObjectLabel(element) ?: return arrayOf()
        // Both parts of the label pair go to the resolver, and the searched element is filtered
        // out so it is not listed as its own secondary element.
        return resolver
          .findTargetLabelDeclarationsForUsages(element, elementLabel.first, elementLabel.second)
          .mapNotNull { it.value }
          .filter { it != element }
          .toTypedArray<PsiElement>()
      }

      override fun processElementUsages(element: PsiElement, processor: Processor<in UsageInfo>, options: FindUsagesOptions): Boolean {
        // Usages are produced only for the primary element; any other element contributes nothing
        // and returning true lets the search go on.
        if (element != psiElement) return true
        // The label lookup and the resolver query read PSI, so they run inside a read action.
        return ReadAction.compute<Boolean, Throwable> {
          val elementLabel = getObjectLabel(element) ?: return@compute true
          val searchScope = options.searchScope
          val referrers = resolver.findLabelReferrers(searchScope, element, elementLabel.first, elementLabel.second)
          for (keyValue in referrers) {
            val value = keyValue.value
            // Referrer values that are not scalars, including null values, are skipped.
            if(value !is YAMLScalar) continue
            // A false from the processor means the consumer wants no more results, so the loop
            // stops and passes false on.
            if (!processor.process(UsageInfo(value))) {
              return@compute false
            }
          }
          return@compute true
        }
      }

      override fun findReferencesToHighlight(target: PsiElement, searchScope: SearchScope): MutableCollection<PsiReference> {
        when (target) {
          is YAMLScalar -> {
            val elementLabel = getObjectLabel(target) ?: return Collections.emptyList()
            val referrers =
              resolver
                .findLabelReferrers(searchScope, target, elementLabel.first, elementLabel.second)
                .mapNotNull { it.value as? YAMLScalar }
                .map { LabelValueReference(it) }
            // The target highlights itself only when its file has a virtual file inside the scope;
            // otherwise no self reference is added.
            val selfReference: PsiReference? =
              if(target.containingFile?.virtualFile?.let(searchScope::contains) == true) {
                LabelValueSelfReference(target)
              }  else null
            // union builds a set, so duplicate references collapse before the list is returned.
            return referrers.union(listOfNotNull(selfReference)).toMutableList()
          }
          else -> return Collections.emptyList()
        }
      }

      override fun isSearchForTextOccurrencesAvailable(psiElement: PsiElement, isSingleFile: Boolean): Boolean = false
    }
    return handler
  }

}
