/*
 * Lists the table columns for DaemonSet resources in display order; listOfNotNull drops any column
 * a helper returns as null.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1DaemonSetList

object KubernetesDaemonSetMapper : KubernetesNamespacedResourceMapper<V1DaemonSet, V1DaemonSetList>(KubernetesEntity.DaemonSet) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1DaemonSet>> = listOfNotNull(
    addNameField(),
    addNamespaceField(apiModel),
    addLabelsField(),
    addReadyField({ it.status?.numberReady }, { it.status?.desiredNumberScheduled }),
    addAgeField(),
    addImagesField { it.spec?.template }
  )

}
