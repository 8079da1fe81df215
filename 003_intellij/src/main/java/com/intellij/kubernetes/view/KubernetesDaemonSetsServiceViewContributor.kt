package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesDaemonSetMapper
import com.intellij.openapi.Disposable

import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1DaemonSetList

import javax.swing.Icon

/**
 * Lists daemon sets as plain resource descriptors, with no daemon-set-specific content or actions.
 */
class KubernetesDaemonSetsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1DaemonSet, V1DaemonSetList, KubernetesResourceServiceViewDescriptor<V1DaemonSet>>(
  apiModel,
  parentDisposable,
  KubernetesDaemonSetMapper
) {

  override fun getDescriptorIcon(): Icon = KubernetesIcons.DaemonSets

  override fun getDescriptorFailedIcon(): Icon = DaemonSetsFailed

  override fun createService(resource: V1DaemonSet, disposable: Disposable): KubernetesResourceServiceViewDescriptor<V1DaemonSet> {
    // Each descriptor gets the disposable passed in by the caller rather than the contributor's
    // parent, so it can be disposed with its own node.
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, disposable, mapper, KubernetesIcons.DaemonSets)
  }
}
