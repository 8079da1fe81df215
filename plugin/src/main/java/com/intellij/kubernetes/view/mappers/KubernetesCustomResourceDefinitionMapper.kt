/*
 * Maps custom resource definition objects to table columns: name, the definition's scope, and age.
 * It accepts every navigation request, whatever its kind or target.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionList

object KubernetesCustomResourceDefinitionMapper : KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>(KubernetesEntity.CustomResourceDefinition) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1CustomResourceDefinition, *>> {
    return listOf(
      addNameField(),
      ColumnDescriptor<V1CustomResourceDefinition, String>(name = message("KubernetesCustomResourceDefinitionMapper.scopeField.name"), columnClass = String::class) {
        // This is the definition's declared scope, which in Kubernetes is either "Namespaced" or
        // "Cluster".
        spec.scope
      },
      addAgeField()
    )
  }

  override fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean {
    // navigation data is ignored
    return true
  }
}
