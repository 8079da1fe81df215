/*
 * Builds the table columns that show Ingress resources, in a compact form and in an extended
 * multiline form. The extended form calls the compact one first and appends annotation, host,
 * rule, TLS, default backend and backend service columns. Each column pairs a localized title with
 * a lambda that reads one V1Ingress, and every read uses safe calls, so a missing spec, status or
 * backend yields null or a placeholder rather than an exception. The lists are built with
 * listOfNotNull, so any helper that returns null simply leaves its column out.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1Ingress
import io.kubernetes.client.openapi.models.V1IngressList

object KubernetesIngressMapper : KubernetesNamespacedResourceMapper<V1Ingress, V1IngressList>(KubernetesEntity.Ingress) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Ingress, *>> {
    // In the endpoints column, each load balancer entry shows its IP, or its hostname when there
    // is no IP; mapNotNull skips entries that have neither.
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      ColumnDescriptor(
        KubernetesBundle.message("KubernetesIngressMapper.ingressClassField.name"),
        String::class
      ) { v1Ingress -> v1Ingress.spec?.ingressClassName },
      addLabelsField(),
      addMultilineField(KubernetesBundle.message("KubernetesIngressMapper.endpointsField.name")) { v1Ingress ->
        v1Ingress.status?.loadBalancer?.ingress?.mapNotNull { loadBalancerIngress ->
          loadBalancerIngress.ip ?: loadBalancerIngress.hostname
        }
      },
      addAgeField()
    )
  }

  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Ingress, *>> {
    // The compact columns are computed first so the extended table keeps them at the front, in the
    // same order.
    val parentColumns = getColumnDescriptors(apiModel)

    val columns = listOfNotNull(
      // Add annotations
      addMultilineField(KubernetesBundle.message("KubernetesPodMapper.annotationsField.name")) { v1Ingress ->
        v1Ingress.metadata?.annotations?.let { getIterable(it) }
      },
      // Add hosts as multiple values
      addMultilineField(KubernetesBundle.message("KubernetesIngressMapper.hostsField.name")) { v1Ingress ->
        v1Ingress.spec?.rules?.mapNotNull { rule -> rule.host }
      },
      // Add rules details
      addMultilineField(KubernetesBundle.message("KubernetesIngressMapper.rulesField.name")) { v1Ingress ->
        v1Ingress.spec?.rules?.map { rule ->
          val host = rule.host ?: "*"
          // For a path "/api" with pathType "Prefix" and service "web" on port 80 under host
          // "a.com", the entry reads "a.com:\n /api (Prefix) -> web:80". A rule with no http paths
          // shows "no paths", and a rule with no host shows "*".
          val pathDetails = rule.http?.paths?.joinToString("\n") { path ->
            val backend = path.backend?.service
            val serviceName = backend?.name ?: "unknown"
            // A numeric port takes precedence over a named port, and "unknown" is shown only when
            // both are absent.
            val servicePort = backend?.port?.number?.toString() ?: backend?.port?.name ?: "unknown"
            val pathStr = path.path ?: "/"
            // A missing pathType is displayed as "Prefix"; this affects only the display text.
            val pathType = path.pathType ?: "Prefix"
            "$pathStr ($pathType) -> $serviceName:$servicePort"
          } ?: "no paths"
          "$host:\n $pathDetails"
        }
      },
      // Add TLS information if available
      addMultilineField(KubernetesBundle.message("KubernetesIngressMapper.tlsField.name")) { v1Ingress ->
        v1Ingress.spec?.tls?.map { tls ->
          val hosts = tls.hosts?.joinToString(", ") ?: "all hosts"
          // A TLS entry with no hosts is shown as "all hosts", and one with no secret as "(secret:
          // no secret)".
          val secret = tls.secretName ?: "no secret"
          "$hosts (secret: $secret)"
        }
      },
      // Add default backend if available
      ColumnDescriptor(KubernetesBundle.message("KubernetesIngressMapper.defaultBackendField.name"), String::class) {
        // Yields null when the spec has no default backend; otherwise it shows service:port, using
        // the same port fallback as the rules column.
        v1Ingress -> v1Ingress.spec?.defaultBackend?.let { backend ->
        val service = backend.service
        val serviceName = service?.name ?: "unknown"
        val servicePort = service?.port?.number?.toString() ?: service?.port?.name ?: "unknown"
        "$serviceName:$servicePort"
      }
      },
      // Add backend services - extract from rules and default backend
      addMultilineField(KubernetesBundle.message("KubernetesIngressMapper.backendServicesField.name")) { v1Ingress ->
        val services = mutableSetOf<String>()

        // Extract services from rules
        v1Ingress.spec?.rules?.forEach { rule ->
          rule.http?.paths?.forEach { path ->
            val backend = path.backend?.service
            val serviceName = backend?.name
            val servicePort = backend?.port?.number?.toString() ?: backend?.port?.name
            // Unlike the rules column, a backend without a name or port is skipped here instead of
            // being shown as "unknown".
            if (serviceName != null && servicePort != null) {
              // The set keeps one copy of a service:port pair even when several paths point to it,
              // and it preserves insertion order.
              services.add("$serviceName:$servicePort")
            }
          }
        }

        // Add default backend service if present
        v1Ingress.spec?.defaultBackend?.service?.let { service ->
          val serviceName = service.name
          val servicePort = service.port?.number?.toString() ?: service.port?.name
          if (serviceName != null && servicePort != null) {
            // The "(default)" suffix keeps the default backend as a separate entry, even if a rule
            // uses the same service and port.
            services.add("$serviceName:$servicePort (default)")
          }
        }

        // Rule services come first in the order they were found, followed by the default backend.
        services.toList()
      }
    )

    // Combine default columns with multiline table columns
    return parentColumns + columns
  }
}
