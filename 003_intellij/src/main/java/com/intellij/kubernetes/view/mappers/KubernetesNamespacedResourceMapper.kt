/*
 * Adds namespace handling to a Kubernetes resource mapper. Resources are grouped under their
 * namespace, display names carry the namespace, and navigation data is matched only when it is
 * namespaced and its namespace fits the API model. mayBeInList is a coarse check that needs only
 * the navigation data and the model. isAcceptedFor compares a concrete resource against that data.
 * Protected helpers build the column descriptors that subclasses list.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.navigation.KubernetesNamespacedResourceNavigationData
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1PodTemplateSpec
import javax.swing.SortOrder

abstract class KubernetesNamespacedResourceMapper<T : KubernetesObject, L : KubernetesListObject>(entity: KubernetesEntity<T, L>) : KubernetesResourceMapper<T, L>(entity) {

  /**
   * Resources whose metadata has no namespace are grouped under the literal directory "undefined".
   */
  override val T.rootDirectoryName: String
    get() = metadata.namespace ?: "undefined"

  override fun getResourceDisplayableName(resource: T): String {
    return KubernetesBundle.message("KubernetesNamespacedResourceMapper.resourceDisplayableName.template", super.getResourceDisplayableName(resource), resource.metadata.namespace)
  }

  override fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean {
    // The namespaced type check comes first, so the base class check runs only for namespaced
    // navigation data.
    return navigationData is KubernetesNamespacedResourceNavigationData && super.isAccepted(navigationData)
  }

  override fun mayBeInList(navigationData: KubernetesResourceNavigationData, getApiModel: () -> KubernetesApiModel): Boolean {
    if (navigationData is KubernetesNamespacedResourceNavigationData) {
      val namespace = navigationData.namespace
      // A null namespace means any listing may hold the resource, and the API model is not fetched
      // in that case.
      if (namespace == null) return true
      val apiModel = getApiModel()
      // For example, navigation to namespace "dev" fits only when all namespaces are shown or the
      // model's namespace is "dev".
      return apiModel.isAllNamespaces || apiModel.namespace == namespace
    }
    return false
  }

  override fun isAcceptedFor(resource: T, navigationData: KubernetesResourceNavigationData, getApiModel: () -> KubernetesApiModel): Boolean {
    // Without a namespace in the navigation data, the resource must sit in the current context's
    // namespace, or in its original or default namespace when none is current.
    return super.isAcceptedFor(resource, navigationData, getApiModel)
           && navigationData is KubernetesNamespacedResourceNavigationData
           && resource.metadata.namespace == (navigationData.namespace ?: getApiModel().currentContextObject.actualNamespace)
  }

  // falls back to the context's original (or default) namespace when no current one is set
  private val Context.actualNamespace: String?
    get() = currentNamespace ?: originalNamespaceOrDefault

  protected fun addNamespaceField(apiModel: KubernetesApiModel): ColumnDescriptor<T>? =
    if (apiModel.isAllNamespaces) {
      ColumnDescriptor(KubernetesBundle.message("KubernetesNamespacedResourceMapper.namespaceField.name"),
                       sortOrder = SortOrder.ASCENDING,
                       getValue = { metadata.namespace })
    }
    else null

  protected fun addReadyField(getReady: (T) -> Int?, getDesired: (T) -> Int?): ColumnDescriptor<T> =
    addProgressField(KubernetesBundle.message("KubernetesNamespacedResourceMapper.readyField.name"), getReady, getDesired)

  protected fun addImagesField(getPodTemplate: (T) -> V1PodTemplateSpec?): ColumnDescriptor<T> =
    addMultilineField(KubernetesBundle.message("KubernetesNamespacedResourceMapper.imagesField.name")) {
      // Lists the image of each container in the pod template, skips containers without one, and
      // sorts them; the result is null when the template, spec or container list is missing.
      getPodTemplate(this)?.spec?.containers?.mapNotNull { container -> container.image }?.sorted()
    }

  protected fun addProgressField(name: String, getCurrent: (T) -> Int?, getDesired: (T) -> Int?): ColumnDescriptor<T> =
    ColumnDescriptor(name = name, getValue = { "${getCurrent(this)?:0} / ${getDesired(this)?:0}" })

  protected fun addTypeField(getType: (T) -> String?): ColumnDescriptor<T> =
    ColumnDescriptor(name = KubernetesBundle.message("KubernetesNamespacedResourceMapper.typeField.name"), getValue = getType)
}
