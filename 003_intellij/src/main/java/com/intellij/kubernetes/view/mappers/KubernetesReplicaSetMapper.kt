/*
 * Supplies the replica set table columns to the namespaced mapper base: name, namespace, labels, a
 * ready column built from ready and desired replica counts, age, and images taken from the pod
 * template in the spec.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1ReplicaSet
import io.kubernetes.client.openapi.models.V1ReplicaSetList

object KubernetesReplicaSetMapper :
  KubernetesNamespacedResourceMapper<V1ReplicaSet, V1ReplicaSetList>(KubernetesEntity.ReplicaSet) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1ReplicaSet>> =
    listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      addReadyField(
        { replicaSet -> replicaSet.status?.readyReplicas },
        { replicaSet -> replicaSet.status?.replicas }),
      addAgeField(),
      addImagesField { replicaSet -> replicaSet.spec?.template })
}
