package com.intellij.kubernetes.view

internal class KubernetesNamespacedKeyValueResourceServices(
  private val contributor : KubernetesNamespacedKeyValueResourceServiceViewContributor
) : () -> List<KubernetesNamespacedKeyValueResourceServiceViewContributor.KubernetesNamespacedKeyValueResourceServiceViewDescriptor> {
  /**
   * Builds one descriptor per data-map entry, ordered by key. A null map yields an empty list.
   */
  override fun invoke() =
    contributor.getDataMap(contributor.resource)
      ?.entries?.sortedBy { it.key }
      ?.map { entry ->
        contributor.createService(key = entry.key, content = entry.value)
      } ?: emptyList()
}
