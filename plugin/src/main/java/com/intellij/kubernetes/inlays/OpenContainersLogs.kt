package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.KubernetesPodServiceViewDescriptor
import com.intellij.kubernetes.view.execution.KubernetesPodService
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.kubernetes.view.selectKubernetesService
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Pod

/**
 * Follows the log of each (pod, container) in a log tab of its pod's node in the services view (a node made for the
 * pod when the view shows none), as the pod's follow-log action does, and selects the node.
 */
internal fun openContainersLogs(apiModel: KubernetesApiModel, containers: List<Pair<V1Pod, V1Container>>) {
  val shown = findPodsServiceView(apiModel.project, apiModel)?.getServices(apiModel.project).orEmpty()
  for ((pod, podContainers) in containers.groupBy({ it.first }, { it.second })) {
    // Nodes are equal by the resource's id and model, so a node made for the pod finds the one shown.
    val node = KubernetesPodServiceViewDescriptor(pod, apiModel, apiModel.coroutineScope, KubernetesPodMapper)
    val descriptor = shown.firstOrNull { it == node } ?: node
    for (container in podContainers) {
      KubernetesPodService.getInstance(apiModel.project).streamPodLog(apiModel, pod, descriptor.content.createLogPanel(container))
    }
    selectKubernetesService(apiModel.project, descriptor)
  }
}
