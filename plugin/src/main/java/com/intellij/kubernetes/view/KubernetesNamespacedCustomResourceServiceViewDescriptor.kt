package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.crd.KubernetesCustomResource
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import kotlinx.coroutines.CoroutineScope

import io.kubernetes.client.openapi.models.V1CustomResourceDefinition

/**
 * A namespaced custom resource node that also keeps the definition it belongs to.
 */
class KubernetesNamespacedCustomResourceServiceViewDescriptor(
  private val customResourceDefinition: V1CustomResourceDefinition,
  customResource: KubernetesCustomResource,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<KubernetesCustomResource, *>)
  : KubernetesResourceServiceViewDescriptor<KubernetesCustomResource>
  (customResource, apiModel, parentCoroutineScope, mapper, NamespacedCustomResource) {

  override fun equals(other: Any?) =
    when {
      this === other -> true
      other?.javaClass != javaClass -> false
      // Reuses the parent's equality on the resource, then also requires the same definition.
      !super.equals(other) -> false
      this.customResourceDefinition != (other as KubernetesNamespacedCustomResourceServiceViewDescriptor).customResourceDefinition -> false
      else -> true
    }

  /**
   * Example: a parent hash of 10 and a definition hash of 3 give 31 * 10 + 3 = 313.
   */
  override fun hashCode() =
    31 * super.hashCode() + customResourceDefinition.hashCode()
}
