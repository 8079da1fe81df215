package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.ui.KubernetesResourceContent

/**
 * Each invocation builds a new content panel for the contributor's resource. The panel is disposed
 * with the contributor and uses the descriptor's toolbar actions.
 */
internal class KubernetesNamespacedKeyValueResourceServiceViewDescriptorContent(
  private val contributor: KubernetesNamespacedKeyValueResourceServiceViewContributor,
  private val descriptor: KubernetesNamespacedKeyValueResourceServiceViewContributor.KubernetesNamespacedKeyValueResourceServiceViewDescriptor)
  : () -> KubernetesResourceContent<*> {
  override fun invoke() =
    KubernetesResourceContent(
      resource = contributor.resource,
      parentDisposable = contributor,
      apiModel = contributor.apiModel,
      mapper = contributor.mapper,
      actionsGroup = descriptor.toolbarActions
    )
}
