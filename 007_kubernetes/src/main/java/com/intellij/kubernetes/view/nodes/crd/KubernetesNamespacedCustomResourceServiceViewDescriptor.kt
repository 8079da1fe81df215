/*
 * Describes one namespaced custom resource node, with the same fields and equality as
 * KubernetesCustomResourceServiceViewDescriptor. It differs from that class only by an icon that
 * draws the namespaced mark over the custom resource icon.
 */
package com.intellij.kubernetes.view.nodes.crd

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.crd.KubernetesCustomResource
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import kotlinx.coroutines.CoroutineScope

internal class KubernetesNamespacedCustomResourceServiceViewDescriptor(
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
  NamespacedCustomResource) {

  /**
   * The javaClass check means this descriptor never equals a
   * KubernetesCustomResourceServiceViewDescriptor, even when both hold the same resource and
   * definition.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    if (!super.equals(other)) return false

    other as KubernetesNamespacedCustomResourceServiceViewDescriptor

    if (customResourceDefinition != other.customResourceDefinition) return false

    return true
  }

  /**
   * Combines the base hash with the definition's hash using the multiplier 31, matching the fields
   * compared in equals.
   */
  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + customResourceDefinition.hashCode()
    return result
  }

  private companion object {
    /**
     * The layered icon is built once in the private companion and shared by every instance, and it
     * is passed straight to the superclass constructor.
     */
    private val NamespacedCustomResource = LayeredIcon.layeredIcon {
      arrayOf(KubernetesIcons.CustomResource, KubernetesIcons.NamespacedMark)
    }
  }
}
