/*
 * Reports usages of a Helm template definition, as found by the HelmResolver within a scope, to
 * both find-usages and usage highlighting. Find-usages passes each usage to the processor as a
 * UsageInfo inside a read action, while highlighting wraps each usage as a TemplateReference to
 * the target.
 */
package com.intellij.kubernetes.helm

import com.goide.template.psi.GoTemplateDefineStatement
import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.SearchScope
import com.intellij.usageView.UsageInfo
import com.intellij.util.Processor

class TemplateFindUsagesHandler(
  private val resolver: HelmResolver,
  private val definition: GoTemplateDefineStatement,
  private val element: PsiElement,
  psiElement: PsiElement
) : FindUsagesHandler(psiElement) {

  /**
   * Holds whether the last search passed every usage on to the processor. Once it is true, later
   * calls return true without searching again.
   */
  private var usagesFound: Boolean = false

  override fun processElementUsages(element: PsiElement, processor: Processor<in UsageInfo>, options: FindUsagesOptions): Boolean {
    // Other elements are skipped, and returning true lets the search continue.
    if (element != psiElement) return true
    if (!usagesFound) {
      usagesFound = ReadAction.compute<Boolean, RuntimeException> {
        // all stops at the first usage the processor rejects, so a false result means the caller
        // asked to stop.
        options.searchScope.let { searchScope ->
          resolver
            .findTemplateUsages(definition, searchScope)
            .all { processor.process(UsageInfo(it)) }
        }
      }
    }
    return usagesFound
  }

  /**
   * The target itself is added only when its virtual file lies inside the scope.
   */
  override fun findReferencesToHighlight(target: PsiElement, searchScope: SearchScope): Collection<PsiReference> =
    resolver.findTemplateUsages(definition, searchScope)
      .let { usages ->
        usages +
            listOfNotNull(target
              .takeIf { target.getVfsFile()?.let { searchScope.contains(it) } == true })
      }
      .map { element -> TemplateReference(element, target) }
      .toMutableList()
}
