/*
 * Describes one custom resource node in the service view with the plain custom resource icon, and
 * extends the base descriptor's equality with the definition that owns the resource.
 */
package com.intellij.kubernetes.view.nodes.crd

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.crd.KubernetesCustomResource
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import kotlinx.coroutines.CoroutineScope

internal class KubernetesCustomResourceServiceViewDescriptor(
  private val customResourceDefinition: V1CustomResourceDefinition,
  customResource: KubernetesCustomResource,
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<KubernetesCustomResource, *>
) : KubernetesResourceServiceViewDescriptor<KubernetesCustomResource>(
  customResource,
  apiModel,
  parentCoroutineScope,
  mapper,
  KubernetesIcons.CustomResource) {

  /**
   * Descriptors are equal only when they have the same class, the base descriptor says they are
   * equal, and they hold equal definitions, so one resource under two different definitions gives
   * two distinct nodes.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    if (!super.equals(other)) return false

    other as KubernetesCustomResourceServiceViewDescriptor

    if (customResourceDefinition != other.customResourceDefinition) return false

    return true
  }

  /**
   * Folds the definition's hash into the base hash with the usual multiplier of 31, which keeps
   * hashCode consistent with equals.
   */
  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + customResourceDefinition.hashCode()
    return result
  }

}
