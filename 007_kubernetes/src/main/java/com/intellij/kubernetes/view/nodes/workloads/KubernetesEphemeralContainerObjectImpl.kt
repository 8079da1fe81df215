/*
 * Wraps one ephemeral container of a pod, together with its reported status, as a container object
 * for the workloads view. The companion factory looks up both the spec and the status by container
 * name in the given pod. It builds a fresh spec that holds only the name and image, and returns
 * null when either lookup fails. Metadata and API version are borrowed from the parent pod. The
 * status-derived flags fall back to false or 0 when the status leaves a field unset.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.config.Context
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1EphemeralContainer
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod

class KubernetesEphemeralContainerObjectImpl(
  internal val container: V1EphemeralContainer,
  override val containerStatus: V1ContainerStatus,
  override val parentPod: V1Pod,
  override val context: Context
) : KubernetesContainerObject() {

  override fun getKind(): String? = "V1EphemeralContainer"

  override fun getMetadata(): V1ObjectMeta? = parentPod.metadata

  override val image: String?
    get() = container.image

  /**
   * No V1Container is exposed here, because the ephemeral spec has a different type and is kept in
   * container instead.
   */
  override val containerSpec: V1Container? = null

  override val name: String
    get() = container.name

  override fun getApiVersion(): String? = parentPod.apiVersion

  /**
   * True only when the state has a running entry, so a waiting or terminated container, or one
   * with no state at all, reads as not running.
   */
  override val isRunning: Boolean
    get() = containerStatus.state?.running != null

  override val isReady: Boolean
    get() = containerStatus.ready ?: false

  override val restartCount: Int
    get() = containerStatus.restartCount ?: 0

  override val started: Boolean
    get() = containerStatus.started ?: false

  override val containerId: String?
    get() = containerStatus.containerID

  companion object {
    /**
     * Returns null when the pod has no spec, no ephemeral container with this name, or no status
     * entry with the same name.
     */
    fun createEphemeralContainerObject(context: Context, pod: V1Pod, containerName: String): KubernetesContainerObject? =
      pod.spec?.ephemeralContainers?.find { it.name == containerName }?.let { tempContainerSpec ->
        // only the name and the image of the spec are carried over
        val tempContainer = V1EphemeralContainer().apply {
          name = tempContainerSpec.name
          image = tempContainerSpec.image
        }
        val tempContainerStatus = pod.status?.ephemeralContainerStatuses?.find { it.name == containerName }
        if (tempContainerStatus != null)
          KubernetesEphemeralContainerObjectImpl(tempContainer, tempContainerStatus, pod, context)
        else
          null
      }
  }
}
