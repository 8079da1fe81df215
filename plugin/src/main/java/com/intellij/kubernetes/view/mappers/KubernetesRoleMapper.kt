/*
 * Supplies the role table columns to the namespaced mapper base.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1Role
import io.kubernetes.client.openapi.models.V1RoleList

object KubernetesRoleMapper : KubernetesNamespacedResourceMapper<V1Role, V1RoleList>(KubernetesEntity.Role) {
  /**
   * Roles show only name, namespace and age, with no labels column; listOfNotNull drops any helper
   * that returns null.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1Role, *>> =
    listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addAgeField())
}
