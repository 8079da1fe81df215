/*
 * Finds the containers behind a stateful set for the cached-value container loader. It reads the
 * pod list from the API model, keeps the pods that getPodsForStatefulSet matches to this stateful
 * set, and merges their containers into one list.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.actions.CachedValueServiceObjectContainersLoader
import com.intellij.kubernetes.logs.getPodsForStatefulSet
import io.kubernetes.client.openapi.models.V1StatefulSet

internal class StatefulSetObjectContainersLoader(
    apiModel: KubernetesApiModel,
    resource: V1StatefulSet
) : CachedValueServiceObjectContainersLoader<V1StatefulSet>(apiModel, resource) {

    override suspend fun getContainers(): List<KubernetesContainerObject> {
        val pods = apiModel.getResource(KubernetesEntity.Pod).getValue()
        // If no pods match, the result is an empty list. Each matching pod adds every one of its
        // containers.
        return getPodsForStatefulSet(pods, resource)
            .flatMap { it.getPodContainers() }
    }
}
