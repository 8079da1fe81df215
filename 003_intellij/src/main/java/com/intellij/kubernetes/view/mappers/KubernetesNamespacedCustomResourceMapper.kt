/*
 * Maps custom resources of one definition to a generic table with only name, namespace and age,
 * since their schema is not known here. The companion `create` builds the entity and its
 * `Resources` from a definition, then registers the mapper globally so later lookups for that
 * entity find it.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesCustomResource
import com.intellij.kubernetes.api.KubernetesCustomResourceList
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.KubernetesEntity.Companion.createCustomResource
import com.intellij.kubernetes.api.Resources
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition

class KubernetesNamespacedCustomResourceMapper(
  private val resources: Resources<KubernetesCustomResource, KubernetesCustomResourceList>,
  entity: KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList>
) : KubernetesNamespacedResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>(entity) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel)
  : List<KubernetesResourceMapper.ColumnDescriptor<KubernetesCustomResource>> {

    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addAgeField()
    )
  }

  /**
   * Accepts navigation aimed at the definition kind as well as whatever the base accepts for this
   * entity. Both the generic and the specific custom-resource views are therefore routed to this
   * mapper.
   */
  override fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean {
    // generic custom resource view
    return navigationData.kind == KubernetesEntity.CustomResourceDefinition.kind ||
           // specific custom resource view
           super.isAccepted(navigationData)
  }

  companion object {

    /**
     * Call order matters: the entity must exist before `apiModel` can create its resources, and
     * both are needed to construct the mapper.
     */
    fun create(apiModel: KubernetesApiModel, definition: V1CustomResourceDefinition): KubernetesNamespacedCustomResourceMapper {
      val entity = createCustomResource(definition, true)
      val resources = apiModel.createCustomResources(entity)
      val mapper = KubernetesNamespacedCustomResourceMapper(resources, entity)
      // The registered factory returns this same instance on every call, so all lookups for
      // `entity` share one mapper and one `resources` object.
      registerMapper(entity) { mapper }
      return mapper
    }
  }
}
