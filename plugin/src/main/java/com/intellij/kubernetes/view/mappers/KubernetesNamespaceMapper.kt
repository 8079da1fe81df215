/*
 * Builds the four namespace table columns: name, labels, status phase and age.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1Namespace
import io.kubernetes.client.openapi.models.V1NamespaceList

object KubernetesNamespaceMapper :
  KubernetesResourceMapper<V1Namespace, V1NamespaceList>(KubernetesEntity.Namespace) {

  /**
   * Uses listOf, not listOfNotNull, since namespaces are cluster-scoped and have no namespace
   * column.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1Namespace, *>> {
    // A missing status or phase is shown as an empty string, so this column never holds null.
    return listOf(
      addNameField(),
      addLabelsField(),
      addStatusField({ status?.phase ?: "" }),
      addAgeField()
    )
  }
}
