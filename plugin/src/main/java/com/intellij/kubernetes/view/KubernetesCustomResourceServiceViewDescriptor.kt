/*
 * A service view descriptor for one custom resource that also keeps the definition it belongs to,
 * so equality and hashing tell apart identical resources under different definitions.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.crd.KubernetesCustomResource
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import kotlinx.coroutines.CoroutineScope

import io.kubernetes.client.openapi.models.V1CustomResourceDefinition

class KubernetesCustomResourceServiceViewDescriptor(
  private val customResourceDefinition: V1CustomResourceDefinition,
  customResource: KubernetesCustomResource,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<KubernetesCustomResource, *>)
  : KubernetesResourceServiceViewDescriptor<KubernetesCustomResource>(customResource, apiModel, parentCoroutineScope, mapper, KubernetesIcons.CustomResource) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Compares exact runtime classes, so a subclass instance never equals an instance of this
    // class, even when all fields match.
    if (javaClass != other?.javaClass) return false
    other as KubernetesCustomResourceServiceViewDescriptor
    return super.equals(other) &&
           customResourceDefinition == other.customResourceDefinition
  }

  override fun hashCode(): Int {
    // Mixes the definition's hash into the inherited one. Equal descriptors keep equal hashes
    // because equals checks both parts.
    return 31 * super.hashCode() + customResourceDefinition.hashCode()
  }
}
