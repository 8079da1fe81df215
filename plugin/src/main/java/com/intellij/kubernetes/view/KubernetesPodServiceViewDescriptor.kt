/*
 * Describes one pod in the services view and picks its icon from the pod's status. The base
 * descriptor receives layered icons for succeeded, failed and pending, and the plain pod icon for
 * unknown. A pod with no status passes null instead.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.mappers.getPodStatusIcon
import com.intellij.kubernetes.view.ui.KubernetesPodContent
import com.intellij.kubernetes.view.ui.actions.createPodActions
import io.kubernetes.client.openapi.models.V1Pod
import kotlinx.coroutines.CoroutineScope

class KubernetesPodServiceViewDescriptor(
  resource: V1Pod,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<V1Pod, *>
) : KubernetesResourceServiceViewDescriptorBase<V1Pod, KubernetesPodContent>(
  resource, apiModel, parentCoroutineScope,
  mapper,
  resource.status?.let { getPodStatusIcon(it, PodSucceeded, failed = PodFailed, pending = PodPending, unknown = basicIcon) }){

  override fun createContent() = KubernetesPodContent(resource, apiModel, this, mapper, getToolbarActions())

  // Keeps every action the base class creates and appends the pod actions after them. The pods
  // table uses the same pod actions.
  override fun createAdditionalCustomActions() = super.createAdditionalCustomActions().apply {
    addAll(createPodActions())
  }
}
