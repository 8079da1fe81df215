package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesNodeMapper
import com.intellij.openapi.Disposable
import io.kubernetes.client.openapi.models.V1Node
import io.kubernetes.client.openapi.models.V1NodeList

/**
 * Lists cluster nodes using the plain resource descriptor and mapper.
 */
internal class KubernetesNodesServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Node, V1NodeList, KubernetesResourceServiceViewDescriptor<V1Node>>(apiModel, parentDisposable, KubernetesNodeMapper) {

  /**
   * Nodes pass no icon to the descriptor, unlike the volume contributors, so each node row shows
   * whatever default the descriptor falls back to.
   */
  override fun createService(resource: V1Node, disposable: Disposable): KubernetesResourceServiceViewDescriptor<V1Node> {
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, disposable, mapper)
  }
}
