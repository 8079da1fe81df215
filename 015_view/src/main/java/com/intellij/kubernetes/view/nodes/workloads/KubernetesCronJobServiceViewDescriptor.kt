/*
 * Describes a cron job node in the services view and adds the data that actions need to reach that
 * job's containers.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.getPodsForCronJob
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.openapi.models.V1CronJob
import io.kubernetes.client.openapi.models.V1CronJobList
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

internal class KubernetesCronJobServiceViewDescriptor(
  private val cronJob: V1CronJob,
  apiModel: KubernetesApiModel,
  scope: CoroutineScope,
  mapper: KubernetesResourceMapper<V1CronJob, V1CronJobList>,
  icon: Icon
) : KubernetesResourceServiceViewDescriptor<V1CronJob>(cronJob, apiModel, scope, mapper, icon),
  UiDataProvider {

  override fun uiDataSnapshot(sink: DataSink) {
    // Keeps whatever data the base descriptor provides before adding the container list.
    super.uiDataSnapshot(sink)
    // The lambda runs when an action asks for containers. It takes the pod cache at that moment,
    // keeps the pods that belong to this cron job and flattens each pod's containers into one
    // list.
    sink.set(KUBERNETES_SERVICE_CONTAINERS_LIST_KEY) {
      val pods = getPodsForCronJob(apiModel.getResource(KubernetesEntity.Pod).values.value, cronJob)
      pods
        .flatMap { pod -> getPodContainers(pod) }
    }
    sink.set(KUBERNETES_API_MODEL, apiModel)
  }
}
