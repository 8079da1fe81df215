/*
 * Reuses `KubernetesContainerObjectImpl` for init containers, changing only the reported kind and
 * adding a completion check. Its factory matches spec and status by name in the same way as the
 * ephemeral case.
 */
package com.intellij.kubernetes.view.nodes.workloads

import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1Pod

class KubernetesInitContainerObjectImpl(
  container: V1Container,
  containerStatus: V1ContainerStatus,
  parentPod: V1Pod
) : KubernetesContainerObjectImpl(container, containerStatus, parentPod) {
  override val kind get() = "V1InitContainer"
  /**
   * Only a terminated state whose reason is exactly "Completed" counts. A container that is
   * running, waiting, or terminated with "Error" gives false.
   */
  fun isComplete(): Boolean = containerStatus.state?.terminated?.reason == "Completed"

  companion object {
    fun createInitContainerObject(pod: V1Pod, containerName: String): KubernetesContainerObject? {
      val container = pod.spec?.initContainers?.firstOrNull { it.name == containerName }
      val containerStatus = pod.status?.initContainerStatuses?.firstOrNull { it.name == containerName }
      // Returns null unless both the spec entry and the status entry were found.
      return if (container != null && containerStatus != null) {
        KubernetesInitContainerObjectImpl(container, containerStatus, pod)
      } else null
    }
  }
}
