/*
 * Lists the stateful set table columns, reading readiness from status replica counts and images
 * from the spec's pod template.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1StatefulSet
import io.kubernetes.client.openapi.models.V1StatefulSetList

object KubernetesStatefulSetMapper : KubernetesNamespacedResourceMapper<V1StatefulSet, V1StatefulSetList>(KubernetesEntity.StatefulSet) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1StatefulSet, *>> {
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      addReadyField({ it.status?.readyReplicas }, { it.status?.replicas }),
      addAgeField(),
      addImagesField { it.spec?.template }
    )

  }

}
