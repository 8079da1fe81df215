package com.intellij.kubernetes.references

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.model.JointMapResourceDataAdapter
import com.intellij.kubernetes.model.QueryJointMapResourcesCSS
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import io.kubernetes.client.common.KubernetesObject
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Reference from a scalar naming a key of a map object (ConfigMap or Secret) to that key's data
 * entries, in the project's files and in a cluster.
 */
class KubernetesMapResourceKeyReference<T : KubernetesObject>(
  element: YAMLScalar,
  private val adapter: JointMapResourceDataAdapter<T>,
  override val mapEntryInfo: KubernetesMapResourceEntryReference.MapEntryInfo
) : PsiReferenceBase.Poly<YAMLScalar>(element, ElementManipulators.getValueTextRange(element), false), KubernetesMapResourceEntryReference {

  override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
    val (mapObjectsInSources, mapObjectsInCluster) = QueryJointMapResourcesCSS.getInstance(element.project)
      .queryJointMapObjects(element, adapter, mapEntryInfo.resourceInfo.name, 100L)
    val results = mapObjectsInSources
      .flatMap { adapter.findDataKeyValues(it) }
      .filter { it.getEffectiveKeyText() == mapEntryInfo.key }
      .mapTo(ArrayList<ResolveResult>()) { PsiElementResolveResult(it) }
    val holdersInCluster = mapObjectsInCluster.filter { mapEntryInfo.key in adapter.getKeys(it) }
    // Objects come from the cluster only once the editor's cluster model is there, which is then asked for again.
    if (holdersInCluster.isNotEmpty()) {
      val apiModel = runBlockingMaybeCancellable {
        KubernetesApiProvider.getInstanceAsync(element.project).findModelForEditor()
      }
      if (apiModel != null) {
        holdersInCluster.mapTo(results) {
          val resourceInfo = KubernetesResourceReference.ResourceInfo(adapter.resourceKind, it.metadata.name!!, it.metadata.namespace)
          PsiElementResolveResult(InClusterMapResourceEntryElement.forNavigation(
            apiModel, element, KubernetesMapResourceEntryReference.MapEntryInfo(resourceInfo, mapEntryInfo.key)))
        }
      }
    }
    return results.toTypedArray()
  }
}
