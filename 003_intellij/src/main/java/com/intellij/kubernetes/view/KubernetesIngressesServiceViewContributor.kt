package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesIngressMapper
import com.intellij.openapi.Disposable

import io.kubernetes.client.openapi.models.V1Ingress
import io.kubernetes.client.openapi.models.V1IngressList

import javax.swing.Icon

/**
 * Ingress contributor; each ingress becomes a generic resource descriptor with the network icon.
 */
internal class KubernetesIngressesServiceViewContributor(apiModel: KubernetesApiModel, parentDisposable: Disposable)
  : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Ingress, V1IngressList,
        KubernetesResourceServiceViewDescriptor<V1Ingress>>(apiModel, parentDisposable, KubernetesIngressMapper) {

  override fun getDescriptorIcon(): Icon = KubernetesIcons.Network
  override fun getDescriptorFailedIcon(): Icon = IngressesFailed
  /**
   * The same icon as getDescriptorIcon is passed so each ingress node matches its group node.
   */
  override fun createService(resource: V1Ingress, disposable: Disposable) =
    KubernetesResourceServiceViewDescriptor(resource, apiModel, disposable, mapper, KubernetesIcons.Network)
}
