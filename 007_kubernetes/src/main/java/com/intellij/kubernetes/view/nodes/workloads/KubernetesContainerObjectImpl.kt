/*
 * Builds a container object from one container spec and its matching status, both taken from the
 * parent pod. Metadata and apiVersion are the pod's own, while kind is a fixed string. Flags read
 * from the status fall back to false or 0 when a field is null. The factory matches spec and
 * status by name and returns null unless both are found.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.config.Context
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod

open class KubernetesContainerObjectImpl(
  internal val container: V1Container,
  override val containerStatus: V1ContainerStatus,
  override val parentPod: V1Pod,
  override val context: Context) : KubernetesContainerObject() {

  override val containerSpec = container

  override fun getMetadata(): V1ObjectMeta? = parentPod.metadata

  override fun getApiVersion(): String? = parentPod.apiVersion

  override fun getKind(): String? = "V1Container"

  override val name: String get() = container.name

  override val image: String? get() = container.image

  override val isReady: Boolean get() = containerStatus.ready ?: false

  override val started: Boolean get() = containerStatus.started ?: false

  override val containerId: String? get() = containerStatus.containerID

  override val restartCount: Int get () = containerStatus.restartCount ?: 0

  /**
   * Only a running state counts, so a waiting or terminated container, or one with no state,
   * reports false.
   */
  override val isRunning: Boolean get() = containerStatus.state?.running != null

  companion object {

    fun createContainerObject(context: Context, pod: V1Pod, containerName: String): KubernetesContainerObject? {
      // Only the pod's regular containers list is searched, and find takes the first match by
      // name. A pod with no spec or no status, or a name missing from either list, gives null.
      val container = pod.spec?.containers?.find { it.name == containerName }
      val containerStatus = pod.status?.containerStatuses?.find { it.name == containerName }
      return if (container != null && containerStatus != null) {
        KubernetesContainerObjectImpl(container, containerStatus, pod, context)
      }
      else null
    }

  }

}
