/*
 * Lists ClusterRole resources with only name and age columns. It uses the base mapper without
 * namespace support.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1ClusterRole
import io.kubernetes.client.openapi.models.V1ClusterRoleList

@Suppress("RedundantSamConstructor", "MoveLambdaOutsideParentheses")
object KubernetesClusterRoleMapper : KubernetesResourceMapper<V1ClusterRole, V1ClusterRoleList>(KubernetesEntity.ClusterRole) {
  /**
   * The descriptor type here takes a second, star-projected type argument.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1ClusterRole, *>> =
    listOf(
      addNameField(),
      addAgeField()
    )
}
