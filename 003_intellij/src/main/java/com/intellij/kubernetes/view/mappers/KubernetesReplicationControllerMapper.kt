/*
 * Supplies the replication controller table columns to the namespaced mapper base, in the same
 * order and with the same kinds of columns as the replica set table.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1ReplicationController
import io.kubernetes.client.openapi.models.V1ReplicationControllerList

object KubernetesReplicationControllerMapper :
  KubernetesNamespacedResourceMapper<V1ReplicationController, V1ReplicationControllerList>(
    KubernetesEntity.ReplicationController) {

  /**
   * addReadyField takes two lambdas, the ready count first and the desired count second; both
   * yield null when status is absent. The images column is given spec.template, which is null when
   * spec is missing.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1ReplicationController>> =
    listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      addReadyField(
        { replicationController -> replicationController.status?.readyReplicas },
        { replicationController -> replicationController.status?.replicas }),
      addAgeField(),
      addImagesField { replicationController -> replicationController.spec?.template })
}
