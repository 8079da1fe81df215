/*
 * Describes a job node in the service view and adds two entries to the base UI data snapshot. One
 * is a suspend lambda that collects the containers of every pod matched to this job from the API
 * model's pod resource; the other is the API model itself.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.getPodsForJob
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1JobList
import kotlinx.coroutines.CoroutineScope
import javax.swing.Icon

class KubernetesJobsServiceDescriptor(
    private val job: V1Job,
    apiModel: KubernetesApiModel,
    parentCoroutineScope: CoroutineScope,
    mapper: KubernetesResourceMapper<V1Job, V1JobList>,
    icon: Icon
) : KubernetesResourceServiceViewDescriptor<V1Job>(
    job,
    apiModel,
    parentCoroutineScope,
    mapper,
    icon),
    UiDataProvider {

    override fun uiDataSnapshot(sink: DataSink) {
        super.uiDataSnapshot(sink)
        // Stored as a lambda, so the pod lookup and flattening happen only when a consumer runs
        // it, after this snapshot call has returned.
        sink[KUBERNETES_SERVICE_CONTAINERS_LIST_KEY] = suspend {
            val pods = apiModel.getResource(KubernetesEntity.Pod)
                .values
                .value
                .getPodsForJob(job)

            pods.flatMap { it.getPodContainers() }
        }
        sink[KUBERNETES_API_MODEL] = apiModel
    }
}
