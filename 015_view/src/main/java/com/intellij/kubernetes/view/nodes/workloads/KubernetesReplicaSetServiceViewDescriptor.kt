/*
 * Service-view node for one ReplicaSet: besides whatever the base descriptor publishes, it gives
 * UI actions the containers of the pods owned by this ReplicaSet and the API model the node was
 * built with.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.getPodsForReplicaSet
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.openapi.models.V1ReplicaSet
import io.kubernetes.client.openapi.models.V1ReplicaSetList
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

class KubernetesReplicaSetServiceViewDescriptor(
  private val resource: V1ReplicaSet,
  apiModel: KubernetesApiModel,
  coroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<V1ReplicaSet, V1ReplicaSetList>,
  icon: Icon
) : KubernetesResourceServiceViewDescriptor<V1ReplicaSet>(resource, apiModel, coroutineScope, mapper, icon),
    UiDataProvider {
  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)
    // Passed as a lambda, so the pod filtering and container flattening run only when a consumer
    // invokes it, against the pod watcher's value at that moment rather than at snapshot time.
    sink.set(KUBERNETES_SERVICE_CONTAINERS_LIST_KEY) {
      apiModel.getResource(KubernetesEntity.Pod).values.value.getPodsForReplicaSet(resource).flatMap { it.getPodContainers() }
    }
    sink.set(KUBERNETES_API_MODEL, apiModel)
  }
}
