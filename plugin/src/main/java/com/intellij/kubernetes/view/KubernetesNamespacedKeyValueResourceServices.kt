/*
 * Turns each entry of the contributor's data map into a service, sorted by key. For example, keys
 * "b" and "a" yield services for "a" then "b", and a null map yields an empty list.
 */
package com.intellij.kubernetes.view

import io.kubernetes.client.common.KubernetesObject

internal class KubernetesNamespacedKeyValueResourceServices<T : KubernetesObject, V>(
  private val contributor : KubernetesNamespacedKeyValueResourceServiceViewContributor<T, V>
) : () -> List<KubernetesKeyValueServiceViewDescriptor<T>> {
  override fun invoke() =
    contributor.getDataMap(contributor.resource)
      ?.entries?.sortedBy { it.key }
      ?.map { entry ->
        contributor.createService(key = entry.key, value = entry.value)
      } ?: emptyList()
}
