/*
 * Defines the ingress table columns: name, namespace, labels, a multiline endpoints column and
 * age.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import io.kubernetes.client.openapi.models.V1Ingress
import io.kubernetes.client.openapi.models.V1IngressList

object KubernetesIngressMapper :
  KubernetesNamespacedResourceMapper<V1Ingress, V1IngressList>(KubernetesEntity.Ingress) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1Ingress, *>> {
    // listOfNotNull drops any helper that returns null. The endpoints cell lists each
    // load-balancer ingress IP and skips entries without one; a missing status gives null.
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      addMultilineField(
        message("KubernetesIngressMapper.endpointsField.name"),
        { status?.loadBalancer?.ingress?.mapNotNull { it.ip } }
      ),
      addAgeField()
    )
  }
}
