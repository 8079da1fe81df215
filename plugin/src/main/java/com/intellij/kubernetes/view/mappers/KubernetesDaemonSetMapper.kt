/*
 * Builds the daemon set table columns by chaining the base mapper's column helpers and passing
 * lambdas that read values from each V1DaemonSet.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1DaemonSetList

/**
 * Maps daemon sets to table columns: name, namespace, labels, ready count, age and container
 * images.
 */
object KubernetesDaemonSetMapper :
  KubernetesNamespacedResourceMapper<V1DaemonSet, V1DaemonSetList>(KubernetesEntity.DaemonSet) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1DaemonSet, *>> {
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      addReadyField(
        { daemonSet ->
          val status = daemonSet.status
          // The ready count reads numberReady and the total reads desiredNumberScheduled, both
          // from status. When status is absent, both lambdas return null and addReadyField
          // receives those nulls as is.
          val currentReady = status?.numberReady
          currentReady
        },
        { daemonSet -> daemonSet.status?.desiredNumberScheduled }
      ),
      addAgeField(),
      addImagesField({ daemonSet -> daemonSet.spec?.template })
    )
  }
}
