/*
 * Defines the replication controller table columns with the same helper calls and lambdas as the
 * replica set mapper, reading the controller's own status and spec.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1ReplicationController
import io.kubernetes.client.openapi.models.V1ReplicationControllerList

object KubernetesReplicationControllerMapper : KubernetesNamespacedResourceMapper<V1ReplicationController, V1ReplicationControllerList>(KubernetesEntity.ReplicationController) {
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1ReplicationController, *>> {
    // The ready column compares readyReplicas with desired replicas from status. Images come from
    // spec.template, which is the pod template.
    return listOfNotNull(
        addNameField(),
        addNamespaceField(apiModel),
        addLabelsField(),
        addReadyField({ it.status?.readyReplicas }, { it.status?.replicas }),
        addAgeField(),
        addImagesField { it.spec?.template }
    )
  }
}
