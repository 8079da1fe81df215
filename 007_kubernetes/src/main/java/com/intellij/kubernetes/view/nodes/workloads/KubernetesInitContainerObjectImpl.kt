/*
 * Treats an init container as an ordinary container object that reports its own kind and adds a
 * completion check. The factory finds the spec in initContainers and the status in
 * initContainerStatuses by name, and returns null when either one is absent.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.config.Context
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1Pod

class KubernetesInitContainerObjectImpl(
  container: V1Container,
  containerStatus: V1ContainerStatus,
  parentPod: V1Pod,
  context: Context
) : KubernetesContainerObjectImpl(container, containerStatus, parentPod, context) {

  override fun getKind(): String? = "V1InitContainer"

  /**
   * True only when the terminated reason is exactly "Completed"; a running container, a failed one
   * or one with no state gives false.
   */
  val isComplete: Boolean
    get() = containerStatus.state?.terminated?.reason == "Completed"

  companion object {
    fun createInitContainerObject(context: Context, pod: V1Pod, containerName: String): KubernetesContainerObject? =
      pod.spec?.initContainers?.find { it.name == containerName }?.let { tempContainerSpec ->
        val tempContainerStatus = pod.status?.initContainerStatuses?.find { it.name == containerName }
        if (tempContainerStatus != null)
          KubernetesInitContainerObjectImpl(tempContainerSpec, tempContainerStatus, pod, context)
        else
          null
      }
  }
}
