/*
 * Stands in as the container object behind an event node. Only the name "Event", the context and
 * the null image, spec, status and id are readable; kind, metadata, API version, readiness,
 * restart count, started and parent pod all throw when accessed. Ordering, equality and hashing
 * all rest on the name plus the context's name and kubeconfig URL.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.config.Context
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod

/**
 * A placeholder for an [io.kubernetes.client.openapi.models.CoreV1Event] node's object
 */
class KubernetesEventContainerObject(override val context: Context) : KubernetesContainerObject() {

  override fun getKind(): String? = throw IllegalCallerException()

  override fun getMetadata(): V1ObjectMeta? = throw IllegalCallerException()

  override val image: String? = null

  override val containerSpec: V1Container?
    get() = null

  override val name: String = "Event"

  override val isRunning: Boolean = false

  override val isReady: Boolean
    get() = throw IllegalCallerException()

  override val restartCount: Int
    get() = throw IllegalCallerException()

  override val containerStatus: V1ContainerStatus?
    get() = null

  override val started: Boolean
    get() = throw IllegalCallerException()

  override val containerId: String?
    get() = null

  override fun getApiVersion(): String? = throw IllegalCallerException()

  override val parentPod: V1Pod
    get() = throw UnsupportedOperationException("No parent pod for KubernetesEventContainerObject")

  /**
   * Container objects are ordered by name, then by the concatenated context name and kubeconfig
   * URL; any other KubernetesObject makes this return -1.
   */
  override fun compareTo(other: KubernetesObject): Int =
    when {
      this === other -> 0
      other !is KubernetesContainerObject -> -1
      else -> compareValuesBy(
        this, other,
        { it.name },
        { it.context.name + it.context.kubeConfigUrl }
      )
    }

  /**
   * Uses the same two keys as compareTo, so instances that compare as equal also hash alike.
   */
  override fun hashCode(): Int = 31 * name.hashCode() + (context.name + context.kubeConfigUrl).hashCode()

  /**
   * Any object that is not an event container object is unequal; two instances built with the same
   * context both have the name "Event", compare as 0 and so are equal.
   */
  override fun equals(other: Any?): Boolean = compareTo(other as? KubernetesEventContainerObject ?: return false) == 0
}
