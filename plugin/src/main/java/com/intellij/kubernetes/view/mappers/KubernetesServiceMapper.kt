/*
 * Builds the column list for the services table: name, namespace, labels, cluster IP, external
 * addresses, ports and age, each read from the V1Service spec or status.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1Service
import io.kubernetes.client.openapi.models.V1ServiceList

object KubernetesServiceMapper : KubernetesNamespacedResourceMapper<V1Service, V1ServiceList>(KubernetesEntity.Service) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1Service, *>> {
    val clusterIpName = KubernetesBundle.message("KubernetesServiceMapper.clusterIPField.name")
    val externalIpsName = KubernetesBundle.message("KubernetesServiceMapper.externalIPsField.name")
    val portsName = KubernetesBundle.message("KubernetesServiceMapper.portsField.name")

    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      ColumnDescriptor.simple(clusterIpName) { spec?.clusterIP },
      addMultilineField(externalIpsName) {
        val service = this
        val externalIps = service.spec?.externalIPs
        // Each load-balancer ingress entry contributes its hostname, or its IP when no hostname is
        // set; entries with neither are dropped.
        val ingressIps = service.status?.loadBalancer?.ingress?.mapNotNull { it.hostname ?: it.ip }
        when {
          // With external IPs set, ingress addresses are appended after them; otherwise the
          // ingress list alone is shown, which is null when the service has no load-balancer
          // ingress.
          externalIps != null -> externalIps + ingressIps.orEmpty()
          else -> ingressIps
        }
      },
      addMultilineField(portsName) {
        // Port 80 with node port 30080 and protocol TCP renders as 80:30080/TCP; without a node
        // port it becomes 80/TCP.
        spec?.ports?.map { port -> "${port.port}${port.nodePort?.let { ":$it" } ?: ""}${port.protocol?.let { "/$it" } ?: ""}" }
      },
      addAgeField()
    )
  }

}
