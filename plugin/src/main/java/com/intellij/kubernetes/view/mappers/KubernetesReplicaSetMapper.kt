/*
 * Defines the replica set table columns by combining shared helpers, with lambdas that reach into
 * the replica set's status and spec.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1ReplicaSet
import io.kubernetes.client.openapi.models.V1ReplicaSetList

object KubernetesReplicaSetMapper : KubernetesNamespacedResourceMapper<V1ReplicaSet, V1ReplicaSetList>(KubernetesEntity.ReplicaSet) {
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1ReplicaSet, *>> {
    // The ready column pairs readyReplicas with desired replicas from status. Images are read from
    // the pod template in spec.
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
