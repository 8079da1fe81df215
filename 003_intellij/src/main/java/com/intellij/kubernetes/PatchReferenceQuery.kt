/*
 * Binds a patch file, search scope and PSI manager so that name segments can be turned into
 * references through a plain function call.
 */
package com.intellij.kubernetes

import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Plow
import org.jetbrains.yaml.psi.YAMLFile

private class PatchReferenceQuery(private val patchFile: YAMLFile,
                                  private val resolver: KubernetesResolver,
                                  private val scope: GlobalSearchScope,
                                  private val psiManager: PsiManager) : (List<String>) -> Plow<PsiReference> {

  /**
   * Each call reuses the same file and scope; only the name segments vary.
   */
  override fun invoke(splitName: List<String>): Plow<PsiReference> =
    KubernetesResolver.queryReferences(resolver, scope, psiManager, splitName, patchFile)
}
