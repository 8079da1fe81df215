/*
 * Describes the table columns for cluster nodes: name, labels, conditions and age, in that order,
 * with no namespace handling.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1Node
import io.kubernetes.client.openapi.models.V1NodeList

internal object KubernetesNodeMapper : KubernetesResourceMapper<V1Node, V1NodeList>(KubernetesEntity.Node_2) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1Node>> = listOf(
    addNameField(),
    addLabelsField(),
    addMultilineField(KubernetesBundle.message("KubernetesNodeMapper.conditionsField.name")) {
      // Each condition becomes "type: status", ordered by type; the result is null when status or
      // conditions are missing.
      status?.conditions?.sortedBy { condition -> condition.type }?.map { condition -> "${condition.type}: ${condition.status}" }
    },
    addAgeField()
  )
}
