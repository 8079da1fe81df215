/*
 * Supplies the ReplicationController node of the service view through the cached-value contributor
 * base and the ReplicationController mapper. It adds no data keys. Each controller becomes a plain
 * resource descriptor, and the only extra piece is a failed-state icon.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesReplicationControllerMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.openapi.models.V1ReplicationController
import io.kubernetes.client.openapi.models.V1ReplicationControllerList
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

internal class KubernetesReplicationControllersServiceViewContributor(
    apiModel: KubernetesApiModel,
    parentCoroutineScope: CoroutineScope
) :
    KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1ReplicationController, V1ReplicationControllerList, KubernetesResourceServiceViewDescriptor<V1ReplicationController>>(
        apiModel,
        parentCoroutineScope,
        KubernetesReplicationControllerMapper
    ) {
    /**
     * This icon is built once for the class and shared by every instance. It overlays the error
     * mark on the ReplicaSets icon.
     */
    companion object {
        private val ReplicationControllersFailed =
            LayeredIcon.layeredIcon { arrayOf(KubernetesIcons.ReplicaSets, AllIcons.Nodes.ErrorMark) }
    }

    /**
     * ReplicationControllers reuse the ReplicaSets icon for the normal icon, and that same icon is
     * the base of the failed one.
     */
    override fun getDescriptorIcon(): Icon = KubernetesIcons.ReplicaSets
    override fun getDescriptorFailedIcon(): Icon = ReplicationControllersFailed

    /**
     * The return type is inferred as
     * KubernetesResourceServiceViewDescriptor<V1ReplicationController>. Each descriptor shares the
     * contributor's apiModel, coroutineScope and mapper.
     */
    override fun createService(resource: V1ReplicationController) =
        KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, KubernetesIcons.ReplicaSets)
}
