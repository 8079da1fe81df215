/*
 * Defines the table columns used to show Ingress resources: name, namespace, labels, load-balancer
 * endpoints and age, built through helpers of the namespaced mapper base.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1Ingress
import io.kubernetes.client.openapi.models.V1IngressList

internal object KubernetesIngressMapper : KubernetesNamespacedResourceMapper<V1Ingress, V1IngressList>(KubernetesEntity.Ingress) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<KubernetesResourceMapper.ColumnDescriptor<V1Ingress>> {
    // The endpoints column lists the IP of each load-balancer ingress entry, skips entries without
    // an IP, and yields null when status is missing. `listOfNotNull` drops any descriptor that
    // comes back null.
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      addMultilineField(KubernetesBundle.message("KubernetesIngressMapper.endpointsField.name")) { ingress ->
        ingress.status?.loadBalancer?.ingress?.mapNotNull { balancerIngress -> balancerIngress.ip }
      },
      addAgeField()
    )
  }
}
