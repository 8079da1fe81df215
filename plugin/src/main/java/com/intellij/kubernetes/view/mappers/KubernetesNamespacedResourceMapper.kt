/*
 * Base mapper for namespace-scoped Kubernetes resources. It groups resources under their namespace
 * and adds the namespace to displayed names. It matches navigation data to a resource by comparing
 * namespaces. Subclasses build their table columns from the protected helpers, which turn
 * per-resource getter lambdas into column descriptors.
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

abstract class KubernetesNamespacedResourceMapper<T : KubernetesObject, L : KubernetesListObject>(entity: KubernetesEntity<T, L>)
  : KubernetesResourceMapper<T, L>(entity) {

  /**
   * Resources without a namespace are grouped under the literal directory name "undefined".
   */
  override val T.rootDirectoryName: String
    get() = metadata.namespace ?: "undefined"

  override fun getResourceDisplayableName(resource: T): String {
    // The base name and the resource's namespace are filled into a localized template, so the
    // namespace shows alongside the name.
    return KubernetesBundle.message(
      "KubernetesNamespacedResourceMapper.resourceDisplayableName.template",
      super.getResourceDisplayableName(resource),
      resource.metadata.namespace
    )
  }

  /**
   * Navigation data that is not namespaced is rejected before the base check runs.
   */
  override fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean =
    navigationData is KubernetesNamespacedResourceNavigationData && super.isAccepted(navigationData)

  /**
   * Navigation data with no namespace always may be in the list; one with a namespace only if the
   * model lists all namespaces or its current namespace equals it.
   */
  override fun mayBeInList(navigationData: KubernetesResourceNavigationData,
                           getApiModel: () -> KubernetesApiModel): Boolean =
    if (navigationData is KubernetesNamespacedResourceNavigationData) {
      (navigationData.namespace?.let { !getApiModel().isAllNamespaces && getApiModel().getNamespace() != it } ?: false).not()
    }
    else false

  override fun isAcceptedFor(resource: T,
                             navigationData: KubernetesResourceNavigationData,
                             getApiModel: () -> KubernetesApiModel): Boolean =
    if (super.isAcceptedFor(resource, navigationData, getApiModel) && navigationData is KubernetesNamespacedResourceNavigationData) {
      val namespace = resource.metadata.namespace
      // When the navigation data carries no namespace, the resource must sit in the context's
      // effective namespace. For example, data without a namespace and a context with a null
      // current namespace match only resources in the original or default namespace.
      val actualNamespace = navigationData.namespace ?: getActualNamespace(getApiModel().currentContextObject)
      namespace == actualNamespace
    }
    else false

  private fun getActualNamespace(context: Context) =
    // the context's current namespace, falling back to its original or default one
    context.currentNamespace ?: context.originalNamespaceOrDefault

  /**
   * Returns null outside all-namespaces mode, so callers that use listOfNotNull simply omit the
   * column. When present, the column sorts ascending by namespace.
   */
  protected fun addNamespaceField(apiModel: KubernetesApiModel): ColumnDescriptor<T, *>? =
    if (apiModel.isAllNamespaces) {
      ColumnDescriptor<T, String>(
        KubernetesBundle.message("KubernetesNamespacedResourceMapper.namespaceField.name"),
        String::class,
        SortOrder.ASCENDING,
        getValue = { metadata.namespace })
    }
    else null

  protected fun addReadyField(getReady: (T) -> Int?,
                              getDesired: (T) -> Int?) =
    addProgressField(KubernetesBundle.message("KubernetesNamespacedResourceMapper.readyField.name"), getReady, getDesired)

  /**
   * Each container image in the pod template becomes one line. A missing template, spec or
   * container list yields null instead.
   */
  protected fun addImagesField(getPodTemplate: (T) -> V1PodTemplateSpec?) =
    addMultilineField(KubernetesBundle.message("KubernetesNamespacedResourceMapper.imagesField.name"),
                      { getPodTemplate(this)?.spec?.containers?.map { it.image } })

  protected fun addProgressField(name: String,
                                 getCurrent: (T) -> Int?,
                                 getDesired: (T) -> Int?): ColumnDescriptor<T, String> =
    ColumnDescriptor.simple(name) {
      // Missing counts are shown as 0. For example, current 2 and desired null render as "2 / 0".
      val current = getCurrent(this) ?: 0
      val desired = getDesired(this) ?: 0
      "$current / $desired"
    }


  protected fun addTypeField(getType: (T) -> String?): ColumnDescriptor<T, String> =
    ColumnDescriptor.simple(KubernetesBundle.message("KubernetesNamespacedResourceMapper.typeField.name")) {
      // A null type from the getter is passed straight to the column.
      getType(this)
    }
}
