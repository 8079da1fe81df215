/*
 * Maps namespaced custom resources to a table with name, namespace and age columns. It also
 * accepts navigation aimed at a custom resource definition. The companion's create builds the
 * entity from a definition and pairs it with that entity's resource list from the API model. It
 * then registers the new mapper for the entity.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.crd.KubernetesCustomResource
import com.intellij.kubernetes.api.crd.KubernetesCustomResourceList
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.util.StateFlowValue
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition

class KubernetesNamespacedCustomResourceMapper internal constructor(
  private val list: StateFlowValue<KubernetesCustomResource, KubernetesCustomResourceList>,
  entity: KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList>
) : KubernetesNamespacedResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>(entity) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<KubernetesCustomResource, *>> {
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addAgeField()
    )
  }

  /**
   * Definition-kind navigation is always accepted; any other kind falls back to the parent's
   * check.
   */
  override fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean {
    return navigationData.kind == KubernetesEntity.CustomResourceDefinition.kind
           ||
           super.isAccepted(navigationData)
  }

  companion object {

    fun create(
      apiModel: KubernetesApiModel,
      definition: V1CustomResourceDefinition
    ): KubernetesNamespacedCustomResourceMapper {
      val definitionEntity = KubernetesEntity.createCustomResource(definition, true)
      val result = KubernetesNamespacedCustomResourceMapper(apiModel.getResource(definitionEntity), definitionEntity)
      // The registered factory returns this same instance on every call, so create must run before
      // the entity is looked up.
      KubernetesResourceMapper.registerMapper(definitionEntity) { result }
      return result
    }
  }

}
