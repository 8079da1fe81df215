/*
 * On each call, builds a new KubernetesResourceContent panel for one key-value resource. It takes
 * the resource, API model and mapper from the contributor, makes the contributor the parent
 * disposable and uses the descriptor's toolbar actions.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import io.kubernetes.client.common.KubernetesObject

internal class KubernetesNamespacedKeyValueResourceServiceViewDescriptorContent<T : KubernetesObject>(
  private val contributor: KubernetesNamespacedKeyValueResourceServiceViewContributor<T, *>,
  private val descriptor: ServiceViewDescriptor)
  : () -> KubernetesResourceContent<T> {
  override fun invoke() =
    KubernetesResourceContent(
      resource = contributor.resource,
      parentDisposable = contributor,
      apiModel = contributor.apiModel,
      mapper = contributor.mapper,
      toolbarActionGroup = descriptor.toolbarActions
    )
}
