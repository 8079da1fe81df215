/*
 * Adapts an ephemeral container of a pod to the common container object. Name and image come from
 * the spec entry, runtime state comes from the matching status entry, and metadata and apiVersion
 * come from the parent pod. The factory builds an instance only when a spec entry and a status
 * entry named containerName both exist.
 */
package com.intellij.kubernetes.view.nodes.workloads

import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1EphemeralContainer
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod

internal class KubernetesEphemeralContainerObjectImpl(private val container: V1EphemeralContainer,
                                                      private val containerStatus: V1ContainerStatus,
                                                      override val parentPod: V1Pod) : KubernetesContainerObject() {
    override val metadata: V1ObjectMeta?
        get() = parentPod.metadata

    override val apiVersion: String?
        get() = parentPod.apiVersion

    override val kind: String?
        get() = "V1EphemeralContainer"

    override val name: String
        get() = container.name

    override val image: String?
        get() = container.image

    /**
     * Missing status fields fall back to not ready, not started and zero restarts instead of null.
     */
    override val isReady: Boolean
        get() = containerStatus.ready ?: false

    override val started: Boolean
        get() = containerStatus.started ?: false

    override val containerId: String?
        get() = containerStatus.containerID

    override val restartCount: Int
        get() = containerStatus.restartCount ?: 0

    companion object {
        fun createEphemeralContainerObject(pod: V1Pod, containerName: String): KubernetesContainerObject? {
            // Only name and image are copied into a fresh V1EphemeralContainer; the getters read
            // nothing else from it.
            val newContainer = pod.spec?.ephemeralContainers?.firstOrNull { c -> c.name == containerName }?.let {
                val newCont = V1EphemeralContainer()
                newCont.name = it.name
                newCont.image = it.image
                return@let newCont
            }

            val status = pod.status?.ephemeralContainerStatuses?.firstOrNull { cs -> cs.name == containerName }

            // If the spec lists the container but no status is reported yet, or the reverse, the
            // result is null.
            return if (newContainer == null || status == null) {
                null
            } else {
                KubernetesEphemeralContainerObjectImpl(newContainer, status, pod)
            }
        }
    }
}
