/*
 * Resolves a cron job's containers by reading the current pod list from the API model's Pod
 * resource. It keeps the pods that getPodsForCronJob ties to this job and flattens their
 * containers into one list.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.actions.CachedValueServiceObjectContainersLoader
import com.intellij.kubernetes.logs.getPodsForCronJob
import io.kubernetes.client.openapi.models.V1CronJob

/**
 * Loads containers of pods owned by [V1CronJob]s in the Kubernetes cluster
 */
internal class CronJobObjectContainersLoader(
  apiModel: KubernetesApiModel,
  resource: V1CronJob
) : CachedValueServiceObjectContainersLoader<V1CronJob>(apiModel, resource) {

  /**
   * When no pod matches the job, flatMap yields an empty list.
   */
  override suspend fun getContainers(): List<KubernetesContainerObject> {
    val watcher = apiModel.getResource(KubernetesEntity.Pod)
    val pods = getPodsForCronJob(watcher.getValue(), resource)
    return pods.flatMap(::getPodContainers)
  }
}
