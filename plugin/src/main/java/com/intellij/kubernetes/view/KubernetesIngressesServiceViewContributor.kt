/*
 * Lists Kubernetes ingresses in the services view, loading them through KubernetesIngressMapper.
 * Each ingress becomes its own resource descriptor node, drawn with the network icon.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesIngressMapper
import kotlinx.coroutines.CoroutineScope

import io.kubernetes.client.openapi.models.V1Ingress
import io.kubernetes.client.openapi.models.V1IngressList

import javax.swing.Icon

/**
 * Child descriptors are created inside this contributor's coroutine scope.
 */
internal class KubernetesIngressesServiceViewContributor(apiModel: KubernetesApiModel, parentCoroutineScope: CoroutineScope)
  : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Ingress, V1IngressList,
        KubernetesResourceServiceViewDescriptor<V1Ingress>>(apiModel, parentCoroutineScope, KubernetesIngressMapper) {

  override fun getDescriptorIcon(): Icon = KubernetesIcons.Network
  override fun getDescriptorFailedIcon(): Icon = IngressesFailed
  /**
   * Uses the same network icon as the contributor, so ingress nodes match their group header.
   */
  override fun createService(resource: V1Ingress) =
    KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, KubernetesIcons.Network)
}
