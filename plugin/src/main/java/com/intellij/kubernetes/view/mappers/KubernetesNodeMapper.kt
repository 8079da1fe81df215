/*
 * Lists cluster nodes as table rows with name, labels, conditions and age columns. The conditions
 * cell holds one line per condition, sorted by type and rendered as "type: status", e.g. "Ready:
 * True".
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1Node
import io.kubernetes.client.openapi.models.V1NodeList

/**
 * Nodes are cluster-scoped, so this extends the plain resource mapper instead of the namespaced
 * one, with no namespace grouping or namespace check on navigation.
 */
object KubernetesNodeMapper : KubernetesResourceMapper<V1Node, V1NodeList>(KubernetesEntity.Node) {

  /**
   * Columns are built the same way for every model, since nodes have no namespace column.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModel) =
    listOf(
      addNameField(),
      addLabelsField(),
      addMultilineField(
        name = KubernetesBundle.message("KubernetesNodeMapper.conditionsField.name"),
        getValueFromResource = {
          status
            ?.conditions
            ?.sortedBy { it.type }
            ?.map { "${it.type}: ${it.status}" }
        }),
      addAgeField()
    )
}
