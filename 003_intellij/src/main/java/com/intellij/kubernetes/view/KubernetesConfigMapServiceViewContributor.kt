package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.Disposable
import io.kubernetes.client.openapi.models.V1ConfigMap

/**
 * Represents a ConfigMap resourceFromKubernetes from namespace that shows all [V1ConfigMap] data as it's children
 */
class KubernetesConfigMapServiceViewContributor(
  configMap: V1ConfigMap,
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<V1ConfigMap, *>
) : KubernetesNamespacedKeyValueResourceServiceViewContributor<V1ConfigMap, String>(configMap, apiModel, parentDisposable, mapper) {

  /**
   * Supplies the ConfigMap's data map as the key-value source, and may be null when the ConfigMap
   * has no data.
   */
  override val V1ConfigMap.dataMap: Map<String, String>?
    get() = data

  /**
   * Each child uses this contributor as its parent disposable, so the children are disposed
   * together with it.
   */
  override fun createService(key: String, value: String?): KubernetesKeyValueServiceViewDescriptor<V1ConfigMap> {
    return KubernetesConfigMapKeyValueServiceViewDescriptor(key, value, apiModel, this, resource, mapper)
  }
}
