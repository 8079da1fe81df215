/*
 * Resolves a YAML scalar that names a map-style resource to every match, whether declared in
 * project sources or found in the cluster. The scalar's effective text is used both as the query
 * key and as the name in the resource info. Source matches resolve to their name element. Cluster
 * matches resolve to navigation elements, and only when an editor API model is available.
 */
package com.intellij.kubernetes.references

import com.intellij.codeInsight.highlighting.HighlightedReference
import com.intellij.kubernetes.findK8sResourceObjectName
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.model.JointMapResourceDataAdapter
import com.intellij.kubernetes.model.QueryJointMapResourcesCSS
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import io.kubernetes.client.common.KubernetesObject
import org.jetbrains.yaml.psi.YAMLScalar

class KubernetesMapResourceReference<T : KubernetesObject> (
  element: YAMLScalar,
  private val adapter: JointMapResourceDataAdapter<T>
) : PsiReferenceBase.Poly<YAMLScalar>(element, TextRange(0, element.textLength), false), KubernetesResourceReference, HighlightedReference {
  /**
   * The scalar carries only a name, so the namespace stays null; being lazy, the text is read only
   * on first access.
   */
  override val resourceInfo: KubernetesResourceReference.ResourceInfo by lazy {
    KubernetesResourceReference.ResourceInfo(
      adapter.resourceKind,
      element.getEffectiveText(),
      null
    )
  }

  override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
    val (mapObjectsInSources, mapObjectsInCluster) = QueryJointMapResourcesCSS.getInstance(element.project)
      .queryJointMapObjects(element, adapter, element.getEffectiveText(), 100L)
    // Source objects with no findable name are dropped by mapNotNullTo rather than failing
    // resolution.
    val results = mapObjectsInSources.mapNotNullTo(ArrayList<ResolveResult>()) { mapObject ->
      mapObject.findK8sResourceObjectName()?.value?.let { PsiElementResolveResult(it) }
    }
    // Blocks on the async provider lookup, but stays responsive to cancellation.
    val apiModel = runBlockingMaybeCancellable {
      KubernetesApiProvider.getInstanceAsync(element.project).findModelForEditor()
    }
    // With no API model, only the source matches are returned.
    if (apiModel != null) {
      mapObjectsInCluster.mapTo(results) {
        PsiElementResolveResult(InClusterResourceElement.forNavigation(apiModel, element,
          KubernetesResourceReference.ResourceInfo(adapter.resourceKind, it.metadata.name!!, it.metadata.namespace)))
      }
    }
    return results.toTypedArray()
  }
}
