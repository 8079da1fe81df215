/*
 * Supplies the ReplicaSet node of the service view by plugging the ReplicaSet mapper and icon into
 * the cached-value contributor base. Each ReplicaSet becomes a generic resource descriptor that
 * also implements UiDataProvider. When the UI takes a data snapshot, that descriptor also
 * publishes a containers loader and the API model, which actions can read by their keys.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.logs.actions.KUBERNETES_SERVICE_CONTAINERS_LOADER
import com.intellij.kubernetes.view.mappers.KubernetesReplicaSetMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.openapi.models.V1ReplicaSet
import io.kubernetes.client.openapi.models.V1ReplicaSetList
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

internal class KubernetesReplicaSetsServiceViewContributor(
    apiModel: KubernetesApiModel,
    parentCoroutineScope: CoroutineScope
) :
    KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1ReplicaSet, V1ReplicaSetList, KubernetesResourceServiceViewDescriptor<V1ReplicaSet>>(
        apiModel,
        parentCoroutineScope,
        KubernetesReplicaSetMapper
    ) {
    override fun getDescriptorIcon(): Icon = KubernetesIcons.ReplicaSet

    /**
     * The anonymous subclass captures both resource and apiModel, so the snapshot below always
     * refers to the ReplicaSet this descriptor was created for.
     */
    override fun createService(resource: V1ReplicaSet): KubernetesResourceServiceViewDescriptor<V1ReplicaSet> =
        object : KubernetesResourceServiceViewDescriptor<V1ReplicaSet>(
            resource, apiModel, coroutineScope, mapper, KubernetesIcons.ReplicaSet
        ), UiDataProvider {
            override fun uiDataSnapshot(sink: DataSink) {
                // Super runs first so the base descriptor's entries reach the sink, and the two
                // keys below are added on top of them.
                super.uiDataSnapshot(sink)
                // A new loader is created on every snapshot, built from the captured ReplicaSet
                // and the shared API model.
                sink[KUBERNETES_SERVICE_CONTAINERS_LOADER] = ReplicaSetObjectContainersLoader(apiModel, resource)
                sink[KUBERNETES_API_MODEL] = apiModel
            }
        }
}
