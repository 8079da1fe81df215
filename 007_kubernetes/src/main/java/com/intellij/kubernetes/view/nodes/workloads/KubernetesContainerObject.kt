/*
 * Models one container of a pod as a sealed Kubernetes object that combines its spec, status,
 * parent pod and context. Equality and ordering both run through compareTo, keyed on container
 * name, parent pod name, parent pod uid and the context's identity. hashCode mixes those same
 * fields, so equal objects hash alike. Serialization goes to KubernetesObjectSerializer, through
 * both the annotation and the companion's serializer().
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.logs.ILogSource
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1Pod
import kotlin.comparisons.compareValuesBy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = KubernetesObjectSerializer::class)
sealed class KubernetesContainerObject() : KubernetesObject, Comparable<KubernetesObject>, ILogSource {

    abstract val context: Context
    abstract val name: String
    abstract val image: String?
    abstract val isReady: Boolean
    abstract val started: Boolean
    abstract val isRunning: Boolean
    abstract val containerId: String?
    abstract val restartCount: Int
    abstract val parentPod: V1Pod
    abstract val containerSpec: V1Container?
    abstract val containerStatus: V1ContainerStatus?

    override fun equals(other: Any?): Boolean {
        // Only an object for which compareTo returns 0 counts as equal, so equality follows the
        // same keys as ordering.
        return (other is KubernetesObject) && (compareTo(other) == 0)
    }

    /**
     * Compares by container name, parent pod name and uid, then by context.
     */
    override fun compareTo(other: KubernetesObject): Int {
        if (this === other) {
            return 0
        }

        // Any KubernetesObject that is not a container yields -1, so such a pair is never equal.
        if (other !is KubernetesContainerObject) {
            return -1
        }

        // The selectors are tried in order until one differs, and a null pod name or uid sorts
        // before a non-null one. For example, two "app" containers in the same pod under different
        // contexts differ only in the last key, the context name joined with kubeConfigUrl.
        return compareValuesBy(this, other,
                               { it.name },
                               { it.parentPod.metadata?.name},
                               { it.parentPod.metadata?.uid },
                               { it.context.name + it.context.kubeConfigUrl },
        )
    }

    /**
     * see implementation of [equals]
     */
    override fun hashCode(): Int {
        // A null pod uid or name adds 0, so objects with missing metadata still hash alike
        // whenever compareTo treats them as equal.
        var result = name.hashCode()
        result = 31 * result + (parentPod.metadata?.uid?.hashCode() ?: 0)
        result = 31 * result + (parentPod.metadata?.name?.hashCode() ?: 0)
        result = 31 * result + (context.name + context.kubeConfigUrl).hashCode()
        return result
    }

    companion object {

        fun serializer(): KSerializer<KubernetesContainerObject> = KubernetesObjectSerializer() as KSerializer<KubernetesContainerObject>
    }

}
