/*
 * Stands for one entry of an in-cluster ConfigMap or Secret: it extends the resource element with
 * the entry key, so text and services-view navigation name the entry rather than just its
 * resource.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.navigation.KubernetesNamespacedKeyValueResourceNavigationData
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.psi.PsiElement

/**
 * One entry of a map resource (ConfigMap or Secret) in the cluster; navigating to it selects the
 * entry's node in the services view.
 */
class InClusterMapResourceEntryElement private constructor(
  apiModel: KubernetesApiModel,
  context: PsiElement?,
  val mapEntryInfo: KubernetesMapResourceEntryReference.MapEntryInfo
) : InClusterResourceElement(apiModel, context, mapEntryInfo.resourceInfo) {

  override val navigationData: KubernetesResourceNavigationData
    get() = with(mapEntryInfo.resourceInfo) {
      KubernetesNamespacedKeyValueResourceNavigationData(kind, namespace, name, mapEntryInfo.key)
    }

  /**
   * Appends the key in brackets to the resource's full name, so key "app.properties" gives "<full
   * name> [app.properties]".
   */
  override fun getText(): String = "${resourceInfo.fullName} [${mapEntryInfo.key}]"

  companion object {
    /**
     * Passes no context element, so getParent returns null for Find Usages.
     */
    fun forFindUsages(apiModel: KubernetesApiModel, mapEntryInfo: KubernetesMapResourceEntryReference.MapEntryInfo): InClusterMapResourceEntryElement =
      InClusterMapResourceEntryElement(apiModel, null, mapEntryInfo)

    /**
     * Keeps the referring element as the parent.
     */
    fun forNavigation(apiModel: KubernetesApiModel, element: PsiElement, mapEntryInfo: KubernetesMapResourceEntryReference.MapEntryInfo): InClusterMapResourceEntryElement =
      InClusterMapResourceEntryElement(apiModel, element, mapEntryInfo)
  }
}
