package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesDaemonSetMapper
import kotlinx.coroutines.CoroutineScope

import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1DaemonSetList

import javax.swing.Icon

/**
 * Lists daemon sets as plain resource descriptors, with no daemon-set-specific content or actions.
 */
class KubernetesDaemonSetsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1DaemonSet, V1DaemonSetList, KubernetesResourceServiceViewDescriptor<V1DaemonSet>>(
  apiModel,
  parentCoroutineScope,
  KubernetesDaemonSetMapper
) {

  override fun getDescriptorIcon(): Icon = KubernetesIcons.DaemonSets

  override fun getDescriptorFailedIcon(): Icon = DaemonSetsFailed

  override fun createService(resource: V1DaemonSet): KubernetesResourceServiceViewDescriptor<V1DaemonSet> {
    // Each descriptor runs in its own child of the contributor's scope rather than the contributor's
    // parent, so it can be disposed with its own node.
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, KubernetesIcons.DaemonSets)
  }
}
