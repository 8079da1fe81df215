/*
 * Supplies the table columns and navigation matching for namespaced custom resources of a single
 * CustomResourceDefinition. The companion create builds the entity from the definition, gets its
 * watcher from the API model, constructs the mapper and registers it before returning it. The
 * table shows only name, namespace and age, because the fields of a custom resource vary from one
 * definition to another.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.crd.KubernetesCustomResource
import com.intellij.kubernetes.api.crd.KubernetesCustomResourceList
import com.intellij.kubernetes.util.KubernetesStateWatcher
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition

class KubernetesNamespacedCustomResourceMapper(private val list: KubernetesStateWatcher<KubernetesCustomResource>,
                      entity: KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList>)
  : KubernetesNamespacedResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>(entity)
  {
    override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<KubernetesCustomResource, *>> {
      return listOfNotNull(
          addNameField(),
          addNamespaceField(apiModel),
          addAgeField()
      )
    }

    override fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean {
      // Navigation aimed at a CustomResourceDefinition is accepted as well as anything the base
      // mapper accepts.
      return navigationData.kind == KubernetesEntity.CustomResourceDefinition.kind || super.isAccepted(navigationData)
    }

    companion object {
      fun create(apiModel: KubernetesApiModelInterface, definition: V1CustomResourceDefinition): KubernetesNamespacedCustomResourceMapper {
        val entity = KubernetesEntity.createCustomResource(definition, true)
        // The watcher for this entity comes from the API model and is kept by the mapper.
        val list = apiModel.getResource(entity)
        val mapper = KubernetesNamespacedCustomResourceMapper(list, entity)
        // The registered factory always returns this captured instance, so lookups by this entity
        // get the same mapper that create returns.
        registerMapper(entity) { mapper }
        return mapper
      }
    }
}
