package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesNamespaceMapper
import com.intellij.openapi.Disposable

import io.kubernetes.client.openapi.models.V1Namespace
import io.kubernetes.client.openapi.models.V1NamespaceList

/**
 * Namespace contributor with the base class's default icons.
 */
internal class KubernetesNamespacesServiceViewContributor(apiModel: KubernetesApiModel, parentDisposable: Disposable)
  : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Namespace, V1NamespaceList, KubernetesResourceServiceViewDescriptor<V1Namespace>>
    (apiModel, parentDisposable, KubernetesNamespaceMapper) {

  /**
   * No icon is passed here, unlike the ingress and job contributors.
   */
  override fun createService(resource: V1Namespace, disposable: Disposable) =
    KubernetesResourceServiceViewDescriptor(resource, apiModel, disposable, mapper)
}
