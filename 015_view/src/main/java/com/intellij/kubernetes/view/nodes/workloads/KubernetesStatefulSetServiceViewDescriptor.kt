/*
 * Service-view node for one StatefulSet that adds two entries to the UI data snapshot: the
 * containers of the pods belonging to this StatefulSet, and the API model, for actions run on the
 * selected node.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.getPodsForStatefulSet
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.openapi.models.V1StatefulSet
import io.kubernetes.client.openapi.models.V1StatefulSetList
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

class KubernetesStatefulSetServiceViewDescriptor(
  private val resource: V1StatefulSet,
  apiModel: KubernetesApiModel,
  coroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<V1StatefulSet, V1StatefulSetList>,
  icon: Icon
) : KubernetesResourceServiceViewDescriptor<V1StatefulSet>(resource, apiModel, coroutineScope, mapper, icon),
    UiDataProvider {
  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)
    // The value is a lambda, so current pods are read from the pod watcher and narrowed to this
    // StatefulSet only when something calls it, and a later call reflects newer pod data.
    sink.set(KUBERNETES_SERVICE_CONTAINERS_LIST_KEY) {
      apiModel.getResource(KubernetesEntity.Pod).values.value.getPodsForStatefulSet(resource).flatMap { it.getPodContainers() }
    }
    sink.set(KUBERNETES_API_MODEL, apiModel)
  }
}
