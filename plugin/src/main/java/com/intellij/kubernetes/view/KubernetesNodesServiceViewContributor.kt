/*
 * Lists cluster nodes in the service view through KubernetesNodeMapper, wrapping each V1Node in a
 * generic KubernetesResourceServiceViewDescriptor.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesNodeMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.openapi.models.V1Node
import io.kubernetes.client.openapi.models.V1NodeList

internal class KubernetesNodesServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Node, V1NodeList, KubernetesResourceServiceViewDescriptor<V1Node>>(apiModel, parentCoroutineScope, KubernetesNodeMapper) {

  /**
   * Each descriptor gets the contributor's coroutineScope and mapper. Unlike the volume
   * contributors, no icon argument is passed here.
   */
  override fun createService(resource: V1Node): KubernetesResourceServiceViewDescriptor<V1Node> {
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper)
  }
}
