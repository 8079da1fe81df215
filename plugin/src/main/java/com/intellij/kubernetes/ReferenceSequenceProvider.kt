/*
 * Collects, from a patch file, the references at a given path that resolve to one named element.
 */
package com.intellij.kubernetes

import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import org.jetbrains.yaml.psi.YAMLFile

private class ReferenceSequenceProvider(private val resolver: KubernetesResolver,
                                        private val path: List<String>,
                                        private val referenceTarget: PsiNamedElement) : (YAMLFile) -> Sequence<PsiReference> {

  /**
   * Only the first YAML document is read; a missing document, top-level mapping or query result
   * gives an empty sequence.
   */
  override fun invoke(patchFile: YAMLFile): Sequence<PsiReference> =
    patchFile.documents.firstOrNull()
      ?.getTopLevelMapping()
      ?.run { resolver.queryScalarElements(this, path) }
      ?.mapNotNull(ScalarReferenceResolver(referenceTarget))
    ?: emptySequence()
}
