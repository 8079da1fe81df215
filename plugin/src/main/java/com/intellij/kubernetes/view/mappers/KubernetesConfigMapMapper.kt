/*
 * Supplies the table columns for config maps as a namespaced resource: name, namespace, labels and
 * age, in that order, with the namespace column depending on the API model passed in on each call.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1ConfigMap
import io.kubernetes.client.openapi.models.V1ConfigMapList

/**
 * A single shared object tied to KubernetesEntity.ConfigMap, typed to V1ConfigMap items and
 * V1ConfigMapList lists.
 */
@Suppress("RedundantSamConstructor", "MoveLambdaOutsideParentheses")
object KubernetesConfigMapMapper : KubernetesNamespacedResourceMapper<V1ConfigMap, V1ConfigMapList>(KubernetesEntity.ConfigMap) {
  /**
   * listOfNotNull drops a null namespace descriptor; addNamespaceField may return null for this
   * model.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1ConfigMap, *>> =
    listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      addAgeField()
    )
}
