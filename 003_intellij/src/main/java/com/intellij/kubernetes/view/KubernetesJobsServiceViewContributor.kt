package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesJobMapper
import com.intellij.openapi.Disposable

import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1JobList

import javax.swing.Icon

/**
 * Job contributor; each job becomes a generic resource descriptor with the jobs icon.
 */
internal class KubernetesJobsServiceViewContributor(apiModel: KubernetesApiModel, parentDisposable: Disposable)
  : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Job, V1JobList, KubernetesResourceServiceViewDescriptor<V1Job>>
  (apiModel, parentDisposable, KubernetesJobMapper) {

  override fun getDescriptorIcon(): Icon = KubernetesIcons.Jobs
  override fun getDescriptorFailedIcon(): Icon = JobsFailed
  /**
   * The same icon as getDescriptorIcon is passed so each job node matches its group node.
   */
  override fun createService(resource: V1Job, disposable: Disposable) =
    KubernetesResourceServiceViewDescriptor(resource, apiModel, disposable, mapper, KubernetesIcons.Jobs)
}
