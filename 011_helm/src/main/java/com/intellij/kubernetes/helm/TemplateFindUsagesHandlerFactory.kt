/*
 * Provides find-usages and highlight-usages for Go template string literals that name a template
 * definition. The definition is looked up once, when the handler is created. Both search paths
 * then ask HelmResolver for that definition's usages within the given scope. Usages go to the
 * find-usages view as UsageInfo objects, and to highlighting as TemplateReference objects that
 * point back at the literal.
 */
package com.intellij.kubernetes.helm

import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.SearchScope
import com.intellij.usageView.UsageInfo
import com.intellij.util.Processor

class TemplateFindUsagesHandlerFactory : FindUsagesHandlerFactory() {
  override fun canFindUsages(element: PsiElement) =
    element is GoTemplateStringLiteral && element.getTemplateDefinition() != null

  override fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler? {
    if (!canFindUsages(element)) return null
    val resolver = HelmResolver.getInstance(element.project)
    // The !! holds because canFindUsages has just checked that the definition is non-null.
    val definition = (element as GoTemplateStringLiteral).getTemplateDefinition()!!
    return object: FindUsagesHandler(element) {
      // Result of the first search is reused for subsequent calls
      private var usagesFound = false

      override fun processElementUsages(element: PsiElement, processor: Processor<UsageInfo>, options: FindUsagesOptions): Boolean {
        // Only the literal this handler was made for is searched; any other element is reported as
        // processed without searching.
        if (element != psiElement) return true
        if (!usagesFound) {
          // Runs under a read action. If the processor asks to stop, the result is false and the
          // flag stays false, so the next call searches again.
          usagesFound = ReadAction.compute<Boolean, Throwable> {
            val searchScope = options.searchScope
            for (it in resolver.findTemplateUsages(definition, searchScope)) {
              if (!processor.process(UsageInfo(it))) return@compute false
            }
            true
          }
        }
        return usagesFound
      }

      override fun findReferencesToHighlight(target: PsiElement, searchScope: SearchScope): MutableCollection<PsiReference> {
        val usages = resolver.findTemplateUsages(definition, searchScope)
        val vfsFile = target.getVfsFile()
        // The target literal is highlighted too, but only when its file lies in the scope. For
        // example, a scope covering a single other file yields just the usages found there.
        val inScope = vfsFile != null && searchScope.contains(vfsFile)
        return (usages + listOfNotNull(target.takeIf { inScope })).map {
          TemplateReference(it, target)
        }.toMutableList()
      }
    }
  }
}
