/*
 * Supplies the StatefulSet node of the service view by plugging the StatefulSet mapper and icon
 * into the cached-value contributor base. Each StatefulSet becomes a resource descriptor that also
 * implements UiDataProvider. On every UI data snapshot that descriptor adds a StatefulSet
 * containers loader and the API model, so actions reading those keys can reach the set's
 * containers and the model.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.logs.actions.KUBERNETES_SERVICE_CONTAINERS_LOADER
import com.intellij.kubernetes.view.mappers.KubernetesStatefulSetMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.openapi.models.V1StatefulSet
import io.kubernetes.client.openapi.models.V1StatefulSetList
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

internal class KubernetesStatefulSetsServiceViewContributor(
    apiModel: KubernetesApiModel,
    parentCoroutineScope: CoroutineScope
) :
    KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1StatefulSet, V1StatefulSetList, KubernetesResourceServiceViewDescriptor<V1StatefulSet>>(
        apiModel,
        parentCoroutineScope,
        KubernetesStatefulSetMapper
    ) {
    override fun getDescriptorIcon(): Icon = KubernetesIcons.StatefulSet

    /**
     * The anonymous subclass captures resource and apiModel, tying each descriptor's snapshot to
     * its own StatefulSet.
     */
    override fun createService(resource: V1StatefulSet): KubernetesResourceServiceViewDescriptor<V1StatefulSet> =
        object : KubernetesResourceServiceViewDescriptor<V1StatefulSet>(
            resource, apiModel, coroutineScope, mapper, KubernetesIcons.StatefulSet
        ), UiDataProvider {
            override fun uiDataSnapshot(sink: DataSink) {
                // Super runs first so the base descriptor's entries stay in the sink, and the keys
                // below extend them.
                super.uiDataSnapshot(sink)
                // A new loader is created on every snapshot from the captured StatefulSet.
                sink[KUBERNETES_SERVICE_CONTAINERS_LOADER] = StatefulSetObjectContainersLoader(apiModel, resource)
                sink[KUBERNETES_API_MODEL] = apiModel
            }
        }
}
