/*
 * Supplies the cron jobs group of the services view. The base contributor, given the cron job
 * mapper, fetches and caches the list, while this class supplies its icons and wraps each cron job
 * in a descriptor node. Each node adds to the generic resource data a container loader bound to
 * that cron job and the API model, so actions can read both from the data context.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.logs.actions.KUBERNETES_SERVICE_CONTAINERS_LOADER
import com.intellij.kubernetes.view.mappers.KubernetesCronJobMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.openapi.models.V1CronJob
import io.kubernetes.client.openapi.models.V1CronJobList
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

class KubernetesCronJobsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1CronJob, V1CronJobList, KubernetesResourceServiceViewDescriptor<V1CronJob>>(
  apiModel,
  parentCoroutineScope,
  KubernetesCronJobMapper
) {
  override val descriptorIcon: Icon
    get() = KubernetesIcons.CronJobs
  /**
   * Overrides the base descriptorFailedIcon with CronJobsFailed; the daemon set contributor does
   * not override it.
   */
  override val descriptorFailedIcon: Icon
    get() = CronJobsFailed

  /**
   * An anonymous subclass lets the node add its own data keys; the same cron job object goes to
   * both the descriptor and the loader.
   */
  override fun createService(resource: V1CronJob): KubernetesResourceServiceViewDescriptor<V1CronJob> =
    object : KubernetesResourceServiceViewDescriptor<V1CronJob>(
      resource,
      apiModel,
      coroutineScope,
      mapper,
      KubernetesIcons.CronJobs
    ), UiDataProvider {
      override fun uiDataSnapshot(sink: DataSink) {
        // The base snapshot runs first, so its entries are published together with the two added
        // here.
        super.uiDataSnapshot(sink)
        // The loader is bound to this node's cron job, so container lookups from actions start
        // from that job.
        sink.set(KUBERNETES_SERVICE_CONTAINERS_LOADER, CronJobObjectContainersLoader(apiModel, resource))
        sink.set(KUBERNETES_API_MODEL, apiModel)
      }
    }
}
