/*
 * Describes CustomResourceDefinition rows with name, scope and age columns. It builds on the base
 * mapper rather than the namespaced one, so no namespace column is added.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionList

object KubernetesCustomResourceDefinitionMapper :
  KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>(KubernetesEntity.CustomResourceDefinition) {
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1CustomResourceDefinition>> =
    listOf(
      addNameField(),
      ColumnDescriptor<V1CustomResourceDefinition>(
        KubernetesBundle.message("KubernetesCustomResourceDefinitionMapper.scopeField.name"),
        customValue = { spec.scope }
      ),
      addAgeField()
    )

  /**
   * Accepts every navigation request whatever its kind, so definitions are shown when navigating
   * from any resource.
   */
  override fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean = true
}
