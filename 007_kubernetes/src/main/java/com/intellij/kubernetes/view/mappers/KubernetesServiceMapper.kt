/*
 * Turns Kubernetes Service objects into table columns for a resource view. getColumnDescriptors
 * builds the compact column set, and getColumnDescriptorsForMultilineTable reuses it and appends
 * detail columns. listOfNotNull drops any descriptor a helper returns as null. Each column lambda
 * reads the V1Service as its receiver, so a null spec, status or metadata yields a null cell value
 * instead of failing.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1Service
import io.kubernetes.client.openapi.models.V1ServiceList

object KubernetesServiceMapper : KubernetesNamespacedResourceMapper<V1Service, V1ServiceList>(KubernetesEntity.Service) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Service, *>> {
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      ColumnDescriptor.simple<V1Service, String>(
        KubernetesBundle.message("KubernetesNamespacedResourceMapper.typeField.name")
      ) { spec?.type },
      addLabelsField(),
      ColumnDescriptor.simple<V1Service, String>(KubernetesBundle.message("KubernetesServiceMapper.clusterIPField.name")) { spec?.clusterIP },
      addMultilineField (KubernetesBundle.message("KubernetesServiceMapper.externalIPsField.name")){
        val externalIps = spec?.externalIPs
        // Each ingress entry shows its hostname in preference to its ip, and an entry with neither
        // is dropped.
        val loadBalancerIps = status?.loadBalancer?.ingress?.mapNotNull { it.hostname ?: it.ip }
        when {
          // External IPs come before load balancer addresses, so externalIPs [a] and ingress [b]
          // give [a, b]; if both are absent the cell value is null.
          externalIps != null && loadBalancerIps != null -> externalIps + loadBalancerIps
          externalIps != null -> externalIps
          else -> loadBalancerIps
        }
      },
      addMultilineField (KubernetesBundle.message("KubernetesServiceMapper.portsField.name")) {
        spec?.ports?.map { port ->
          val portNumber = port.port
          // Absent parts are left out, so port 80 with nodePort 30080 and protocol TCP gives
          // "80:30080/TCP", and port 80 alone gives "80".
          val nodePort = port.nodePort?.let { ":$it" } ?: ""
          val protocol = port.protocol?.let { "/$it" } ?: ""
          "$portNumber$nodePort$protocol"
        }
      },
      addAgeField(),
    )
  }

  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Service, *>> {
    val descriptors = getColumnDescriptors(apiModel)

    val additionalDescriptors = listOfNotNull(
      // Annotations
      addMultilineField (KubernetesBundle.message("KubernetesPodMapper.annotationsField.name")) { metadata?.annotations?.iterable },

      // Selector
      addMultilineField (KubernetesBundle.message("KubernetesServiceMapper.selectorField.name")) {
        spec?.selector?.iterable
      },

      // Session Affinity
      ColumnDescriptor.simple<V1Service, String>(KubernetesBundle.message("KubernetesServiceMapper.sessionAffinityField.name")) { spec?.sessionAffinity },

      // Load Balancer Ingress
      addMultilineField (KubernetesBundle.message("KubernetesServiceMapper.loadBalancerIngressField.name")) {
        val ingress = status?.loadBalancer?.ingress?.map { lb ->
          val host = lb.hostname ?: lb.ip ?: ""
          // joinToString uses its default ", " separator, so ports 80/TCP and 443/TCP render as
          // "host (80/TCP, 443/TCP)".
          val ports = lb.ports?.joinToString { p -> "${p.port}/${p.protocol}" }
            ?.let { " ($it)" } ?: ""
          "$host$ports"
        }
        ingress
      },

      // Endpoints
      addMultilineField (KubernetesBundle.message("KubernetesServiceMapper.endpointsField.name")) {
        spec?.ports?.map { port ->
          val targetPort = port.targetPort?.toString()
                           ?: port.port.toString()
          "${port.name ?: "unnamed"}: ${port.port} -> ${targetPort} (${port.protocol ?: "TCP"})"
        }
      },

      // External Traffic Policy
      ColumnDescriptor.simple<V1Service, String>(
        KubernetesBundle.message("KubernetesServiceMapper.externalTrafficPolicyField.name")) {
        spec?.externalTrafficPolicy
      },

      // Health Check Node Port
      ColumnDescriptor.simple<V1Service, String>(
        KubernetesBundle.message("KubernetesServiceMapper.healthCheckNodePortField.name")) {
        spec?.healthCheckNodePort?.toString()
      },
    )

    // Detail columns are appended after the base columns, so the base order stays the same in both
    // tables.
    return descriptors + additionalDescriptors
  }
}
