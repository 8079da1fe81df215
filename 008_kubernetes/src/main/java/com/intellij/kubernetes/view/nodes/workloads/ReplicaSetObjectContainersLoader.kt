/*
 * Finds the containers behind a replica set for the cached-value container loader. It reads the
 * pod list from the API model, keeps the pods that getPodsForReplicaSet matches to this replica
 * set, and merges their containers into one list.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.actions.CachedValueServiceObjectContainersLoader
import com.intellij.kubernetes.logs.getPodsForReplicaSet
import io.kubernetes.client.openapi.models.V1ReplicaSet

internal class ReplicaSetObjectContainersLoader(
    apiModel: KubernetesApiModel,
    resource: V1ReplicaSet
) : CachedValueServiceObjectContainersLoader<V1ReplicaSet>(apiModel, resource) {

    override suspend fun getContainers(): List<KubernetesContainerObject> {
        val pods = apiModel.getResource(KubernetesEntity.Pod).getValue()
        // If no pods match, the result is an empty list. A pod with three containers adds three
        // entries.
        return getPodsForReplicaSet(pods, resource)
            .flatMap { it.getPodContainers() }
    }
}
