/*
 * Maps custom resources to a table with only name, namespace and age columns. It also matches
 * navigation targeting the CustomResourceDefinition kind. create builds the entity from a
 * definition and gets its resource watcher from the API model. It then registers a factory that
 * returns this same mapper instance, and returns that instance.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesCustomResource
import com.intellij.kubernetes.api.KubernetesCustomResourceList
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.util.KubernetesStateFlowWatcher
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition

internal class KubernetesNamespacedCustomResourceMapper(
    private val list: KubernetesStateFlowWatcher<KubernetesCustomResource>,
    entity: KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList>
) : KubernetesNamespacedResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>(entity) {

    override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<KubernetesCustomResource, *>> =
        listOfNotNull(
            addNameField(),
            addNamespaceField(apiModel),
            addAgeField()
        )

    /**
     * Matches when the kind equals the CustomResourceDefinition kind; otherwise it falls back to
     * the inherited check.
     */
    override fun isAccepted(navigationData: KubernetesResourceNavigationData) =
        navigationData.kind == KubernetesEntity.CustomResourceDefinition.kind
                || super.isAccepted(navigationData)

    companion object {
        fun create(
            apiModel: KubernetesApiModelInterface,
            definition: V1CustomResourceDefinition
        ): KubernetesNamespacedCustomResourceMapper {
            val entity = KubernetesEntity.createCustomResource(definition, true)
            val mapper = KubernetesNamespacedCustomResourceMapper(apiModel.getResource(entity), entity)
            // The lambda returns the instance built here, so every later lookup for this entity
            // gets the same mapper.
            KubernetesResourceMapper.registerMapper(entity) { mapper }
            return mapper
        }
    }
}
