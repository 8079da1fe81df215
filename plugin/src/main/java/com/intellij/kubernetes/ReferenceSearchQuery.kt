/*
 * Looks up, through the project's word index, the files in a given scope that contain every path
 * segment and the target element's name, and passes each file found to a caller-supplied
 * processor.
 */
package com.intellij.kubernetes

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.UsageSearchContext
import com.intellij.util.Processor
import kotlin.experimental.or

/**
 * Holds the query as a function object: each call runs the whole index lookup again and returns
 * the cache manager's own result.
 */
private class ReferenceSearchQuery(private val resolver: KubernetesResolver,
                                   private val path: List<String>,
                                   private val referenceTarget: PsiNamedElement,
                                   private val scope: GlobalSearchScope) : (Processor<VirtualFile>) -> Boolean {
  /**
   * Files must contain every path segment and the target name as words, in code or strings;
   * case-sensitive matching is requested.
   */
  override fun invoke(it: Processor<VirtualFile>): Boolean =
    CacheManager.getInstance(resolver.project)
      .processVirtualFilesWithAllWords(
        path + listOf(referenceTarget.name),
        (UsageSearchContext.IN_CODE or UsageSearchContext.IN_STRINGS).toShort(),
        scope,
        true,
        it
      )
}
