/*
 * Lists Kubernetes jobs in the services view, loading them through KubernetesJobMapper. Each job
 * becomes a resource descriptor node that shares the contributor's model, coroutine scope, mapper
 * and jobs icon.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesJobMapper
import kotlinx.coroutines.CoroutineScope

import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1JobList

import javax.swing.Icon

internal class KubernetesJobsServiceViewContributor(apiModel: KubernetesApiModel, parentCoroutineScope: CoroutineScope)
  : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Job, V1JobList, KubernetesResourceServiceViewDescriptor<V1Job>>
  (apiModel, parentCoroutineScope, KubernetesJobMapper) {

  override fun getDescriptorIcon(): Icon = KubernetesIcons.Jobs
  override fun getDescriptorFailedIcon(): Icon = JobsFailed
  /**
   * Builds one node per job, passing the jobs icon explicitly so child nodes match the group.
   */
  override fun createService(resource: V1Job) =
    KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, KubernetesIcons.Jobs)
}
