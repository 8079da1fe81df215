/*
 * Resolves a daemon set's containers from the current pod list held by the API model's Pod
 * resource. It keeps only the pods that getPodsForDaemonSet ties to this daemon set and flattens
 * their containers into one list.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.actions.CachedValueServiceObjectContainersLoader
import com.intellij.kubernetes.logs.getPodsForDaemonSet
import io.kubernetes.client.openapi.models.V1DaemonSet

/**
 * Loads containers of pods owned by [io.kubernetes.client.openapi.models.V1DaemonSet]s in the Kubernetes cluster
 */
internal class DaemonSetObjectContainersLoader(
  apiModel: KubernetesApiModel,
  resource: V1DaemonSet
) : CachedValueServiceObjectContainersLoader<V1DaemonSet>(apiModel, resource) {

  /**
   * Containers keep pod order; when no pod matches, flatMap yields an empty list.
   */
  override suspend fun getContainers(): List<KubernetesContainerObject> {
    val watcher = apiModel.getResource(KubernetesEntity.Pod)
    val pods = getPodsForDaemonSet(watcher.getValue(), resource)
    return pods.flatMap(::getPodContainers)
  }
}
