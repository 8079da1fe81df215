/*
 * Lists cron jobs as a service view node owned by a parent coroutine scope rather than a
 * disposable. The cron job mapper is handed to the base class, and createService wraps each cron
 * job in a generic resource descriptor shown with the cron jobs icon.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesCronJobMapper
import kotlinx.coroutines.CoroutineScope
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.openapi.models.V1CronJob
import io.kubernetes.client.openapi.models.V1CronJobList
import javax.swing.Icon

class KubernetesCronJobsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1CronJob, V1CronJobList, KubernetesResourceServiceViewDescriptor<V1CronJob>>(apiModel, parentCoroutineScope, KubernetesCronJobMapper) {

  override fun getDescriptorIcon(): Icon = KubernetesIcons.CronJobs

  override fun getDescriptorFailedIcon(): Icon = CronJobsFailed

  override fun createService(resource: V1CronJob): KubernetesResourceServiceViewDescriptor<V1CronJob> {
    // Each descriptor runs in its own child of this contributor's scope, so it can be
    // released on its own.
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, KubernetesIcons.CronJobs)
  }
}

/**
 * Layers the error mark over the cron jobs icon; this is the icon the contributor returns for a
 * failed descriptor.
 */
private val CronJobsFailed = LayeredIcon.layeredIcon { arrayOf(KubernetesIcons.CronJobs, AllIcons.Nodes.ErrorMark) }
