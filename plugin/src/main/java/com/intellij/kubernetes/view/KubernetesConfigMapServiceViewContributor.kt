package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.openapi.models.V1ConfigMap

/**
 * Represents a ConfigMap resourceFromKubernetes from namespace that shows all [V1ConfigMap] data as it's children
 */
class KubernetesConfigMapServiceViewContributor(
  configMap: V1ConfigMap,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<V1ConfigMap, *>
) : KubernetesNamespacedKeyValueResourceServiceViewContributor<V1ConfigMap, String>(configMap, apiModel, parentCoroutineScope, mapper) {

  /**
   * Supplies the ConfigMap's data map as the key-value source, and may be null when the ConfigMap
   * has no data.
   */
  override val V1ConfigMap.dataMap: Map<String, String>?
    get() = data

  /**
   * Each child uses this contributor's scope as its parent scope, so the children are cancelled
   * together with it.
   */
  override fun createService(key: String, value: String?): KubernetesKeyValueServiceViewDescriptor<V1ConfigMap> {
    return KubernetesConfigMapKeyValueServiceViewDescriptor(key, value, apiModel, coroutineScope, resource, mapper)
  }
}
