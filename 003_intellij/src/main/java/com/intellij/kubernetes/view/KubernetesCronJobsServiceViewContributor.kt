package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesCronJobMapper
import com.intellij.openapi.Disposable
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.openapi.models.V1CronJob
import io.kubernetes.client.openapi.models.V1CronJobList
import javax.swing.Icon

class KubernetesCronJobsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1CronJob, V1CronJobList, KubernetesResourceServiceViewDescriptor<V1CronJob>>(apiModel, parentDisposable, KubernetesCronJobMapper) {

  override fun getDescriptorIcon(): Icon = KubernetesIcons.CronJobs

  /**
   * Shown instead of the normal descriptor icon when loading the cron jobs fails.
   */
  override fun getDescriptorFailedIcon(): Icon = CronJobsFailed

  override fun createService(resource: V1CronJob, disposable: Disposable): KubernetesResourceServiceViewDescriptor<V1CronJob> {
    // Each descriptor is tied to the given disposable and not to this contributor, so it can be
    // released on its own.
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, disposable, mapper, KubernetesIcons.CronJobs)
  }
}

/**
 * The lambda form lets the layered icon be built from its layers when first needed instead of when
 * this file loads.
 */
private val CronJobsFailed = LayeredIcon.layeredIcon { arrayOf(KubernetesIcons.CronJobs, AllIcons.Nodes.ErrorMark) }
