/*
 * Shows one key of a ConfigMap and its possibly null value as a Service View entry. It passes null
 * as the base descriptor's third argument and builds its content with the inherited createViewer.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.openapi.models.V1ConfigMap
import javax.swing.JComponent

internal class KubernetesConfigMapKeyValueServiceViewDescriptor(
  key: String,
  value: String?,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  configMap: V1ConfigMap,
  mapper: KubernetesResourceMapper<V1ConfigMap, *>
) : KubernetesKeyValueServiceViewDescriptor<V1ConfigMap>(key, value, null, apiModel, parentCoroutineScope, configMap, mapper) {

  override fun createContent(): JComponent = createViewer()
}
