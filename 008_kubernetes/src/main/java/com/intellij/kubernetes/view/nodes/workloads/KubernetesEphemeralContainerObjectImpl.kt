/*
 * Adapts one ephemeral container of a pod, paired with its status entry, to the
 * `KubernetesContainerObject` API. Identity fields such as metadata and apiVersion come from the
 * parent pod. The name and image come from the container copy, and the runtime flags come from the
 * status, with nulls read as false or zero.
 */
package com.intellij.kubernetes.view.nodes.workloads

import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1EphemeralContainer
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod

class KubernetesEphemeralContainerObjectImpl(
  private val container: V1EphemeralContainer,
  private val containerStatus: V1ContainerStatus,
  override val parentPod: V1Pod
) : KubernetesContainerObject() {
  /**
   * The pod's metadata and apiVersion are reported here, so the container appears under the pod's
   * namespace and labels.
   */
  override val metadata: V1ObjectMeta? get() = parentPod.metadata
  override val apiVersion: String? get() = parentPod.apiVersion
  override val kind get() = "V1EphemeralContainer"
  override val name: String get() = container.name
  override val image: String? get() = container.image
  override fun isReady(): Boolean = containerStatus.ready ?: false
  override fun getStarted(): Boolean = containerStatus.started ?: false
  /**
   * True only while the status state has a running entry; a waiting or terminated state gives
   * false.
   */
  override fun isRunning(): Boolean = containerStatus.state?.running != null
  override fun getContainerId(): String? = containerStatus.containerID
  override fun getRestartCount(): Int = containerStatus.restartCount ?: 0

  companion object {
    /**
     * Both lookups take the first entry whose name matches. If the spec lists a container "debug"
     * but the status has no entry for it yet, the result is null.
     */
    fun createEphemeralContainerObject(pod: V1Pod, containerName: String): KubernetesContainerObject? {
      // Only the name and image are copied into a new `V1EphemeralContainer`; no other spec field
      // is carried over.
      val container = pod.spec?.ephemeralContainers?.firstOrNull { it.name == containerName }?.let {
        V1EphemeralContainer()
          .name(it.name)
          .image(it.image)
      }
      val containerStatus = pod.status?.ephemeralContainerStatuses?.firstOrNull { it.name == containerName }
      return if (container != null && containerStatus != null) {
        KubernetesEphemeralContainerObjectImpl(container, containerStatus, pod)
      } else null
    }
  }
}
