/*
 * Builds a table mapper for one custom resource type taken from a CustomResourceDefinition. The
 * companion factory derives the entity from the definition and picks a resource source from the
 * API model. It also registers the entity before handing back the mapper. The constructor is
 * private, so create is the only way to get an instance.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesCustomResource
import com.intellij.kubernetes.api.KubernetesCustomResourceList
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.Resources
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition

class KubernetesCustomResourceMapper private constructor(
  private val resources: Resources<KubernetesCustomResource, KubernetesCustomResourceList>,
  entity: KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList>
) :
  KubernetesResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>(entity) {
  companion object {
    /**
     * A non-null scope selects createScopedCustomResource with that scope, and null selects
     * createCustomResources. The entity is always created with isNamespaced = false, so any
     * narrowing here comes only through scope.
     */
    fun create(apiModel: KubernetesApiModel, definition: V1CustomResourceDefinition, scope: String? = null): KubernetesCustomResourceMapper {
      val entity = KubernetesEntity.createCustomResource(definition, isNamespaced = false)
      val resources =
        if (scope != null) apiModel.createScopedCustomResource(entity, scope)
        else apiModel.createCustomResources(entity)
      // registerMapper runs inside also, so registration is done before the caller receives the
      // mapper.
      return KubernetesCustomResourceMapper(resources, entity)
        .also { registerMapper(entity) { it } }
    }
  }

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<KubernetesCustomResource>> =
    listOf(
      addNameField<KubernetesCustomResource>(),
      addAgeField()
    )

  /**
   * Shows [KubernetesCustomResource]s when navigated from [CustomResourceDefinition]
   */
  override fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean =
    navigationData.kind == KubernetesEntity.CustomResourceDefinition.kind
      || super.isAccepted(navigationData)
}
