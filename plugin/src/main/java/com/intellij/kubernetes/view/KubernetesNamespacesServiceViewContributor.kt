/*
 * Lists Kubernetes namespaces in the services view, loading them through
 * KubernetesNamespaceMapper. Each namespace becomes a plain resource descriptor node.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesNamespaceMapper
import kotlinx.coroutines.CoroutineScope

import io.kubernetes.client.openapi.models.V1Namespace
import io.kubernetes.client.openapi.models.V1NamespaceList

internal class KubernetesNamespacesServiceViewContributor(apiModel: KubernetesApiModel, parentCoroutineScope: CoroutineScope)
  : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Namespace, V1NamespaceList, KubernetesResourceServiceViewDescriptor<V1Namespace>>
    (apiModel, parentCoroutineScope, KubernetesNamespaceMapper) {

  /**
   * No icon argument is passed, so the descriptor's own default applies.
   */
  override fun createService(resource: V1Namespace) =
    KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper)
}
