/*
 * Describes a daemon set node in the service view and adds two entries to the base descriptor's UI
 * data snapshot: a deferred loader that collects the containers of every pod matched to this
 * daemon set, and the API model itself.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.getPodsForDaemonSet
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1DaemonSetList
import kotlinx.coroutines.CoroutineScope
import javax.swing.Icon

class KubernetesDaemonSetsServiceDescriptor(
    private val daemonSet: V1DaemonSet,
    apiModel: KubernetesApiModel,
    parentCoroutineScope: CoroutineScope,
    mapper: KubernetesResourceMapper<V1DaemonSet, V1DaemonSetList>,
    icon: Icon
) : KubernetesResourceServiceViewDescriptor<V1DaemonSet>(
    daemonSet,
    apiModel,
    parentCoroutineScope,
    mapper,
    icon),
    UiDataProvider {

    override fun uiDataSnapshot(sink: DataSink) {
        super.uiDataSnapshot(sink)
        // The value is a suspend lambda, so the pod lookup runs only when a consumer invokes it,
        // not while the snapshot is being taken.
        sink[KUBERNETES_SERVICE_CONTAINERS_LIST_KEY] = suspend {
            apiModel.
            getResource(KubernetesEntity.Pod)
                .values
                .value
                .getPodsForDaemonSet(daemonSet)
                .flatMap { pod -> pod.getPodContainers() }
        }
        sink[KUBERNETES_API_MODEL] = apiModel
    }
}
