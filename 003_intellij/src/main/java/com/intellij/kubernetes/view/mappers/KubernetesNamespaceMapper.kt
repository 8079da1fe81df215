/*
 * Defines the table columns used to show Namespace resources. The base is the non-namespaced
 * mapper, so there is no namespace column.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1Namespace
import io.kubernetes.client.openapi.models.V1NamespaceList

internal object KubernetesNamespaceMapper : KubernetesResourceMapper<V1Namespace, V1NamespaceList>(KubernetesEntity.Namespace) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<KubernetesResourceMapper.ColumnDescriptor<V1Namespace>> {
    // `listOf` is used here, not `listOfNotNull`, so every descriptor must be non-null. The status
    // column shows `status.phase`, or null when status is absent.
    return listOf(
      addNameField(),
      addLabelsField(),
      addStatusField { namespace -> namespace.status?.phase },
      addAgeField()
    )
  }
}
