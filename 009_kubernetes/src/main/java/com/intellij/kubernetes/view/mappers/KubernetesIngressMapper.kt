/*
 * Defines the table columns shown for ingress resources. The base set has name, namespace, ingress
 * class, labels, load-balancer endpoints and age. The multiline table takes that same set and
 * appends annotations, hosts, rules, TLS, default backend and backend services. Each column is a
 * ColumnDescriptor whose lambda reads one V1Ingress through safe calls, so a missing spec, status
 * or metadata yields null rather than throwing. listOfNotNull drops any descriptor that comes out
 * null.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1Ingress
import io.kubernetes.client.openapi.models.V1IngressList

internal object KubernetesIngressMapper : KubernetesNamespacedResourceMapper<V1Ingress, V1IngressList>(KubernetesEntity.Ingress) {

    /**
     * In the endpoints column each load-balancer entry contributes its IP, falling back to its
     * hostname; entries with neither are dropped by mapNotNull.
     */
    override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Ingress, *>> =
        listOfNotNull(
            addNameField(),
            addNamespaceField(apiModel),
            ColumnDescriptor<V1Ingress, String>(
                KubernetesBundle.message("KubernetesIngressMapper.ingressClassField.name"),
                clazz = String::class,
            ) { ingress ->
                ingress.spec?.ingressClassName
            },
            addLabelsField(),
            addMultilineField(
                KubernetesBundle.message("KubernetesIngressMapper.endpointsField.name")
            ) { ingress ->
                ingress.status?.loadBalancer?.ingress?.mapNotNull { lbIngress ->
                    lbIngress.ip ?: lbIngress.hostname
                }
            },
            addAgeField()
        )

    /**
     * Starts from getColumnDescriptors so the multiline table keeps the base columns first and in
     * the same order. The annotations column reuses the pod mapper's message key for its header.
     */
    override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Ingress, *>> =
        getColumnDescriptors(apiModel) +
                listOfNotNull(
                    addMultilineField(
                        KubernetesBundle.message("KubernetesPodMapper.annotationsField.name")
                    ) { ingress ->
                        ingress.metadata?.annotations?.getIterable()
                    },
                    addMultilineField(
                        KubernetesBundle.message("KubernetesIngressMapper.hostsField.name")
                    ) { ingress ->
                        ingress.spec?.rules?.mapNotNull { it.host }
                    },
                    addMultilineField(
                        KubernetesBundle.message("KubernetesIngressMapper.rulesField.name")
                    ) { ingress ->
                        ingress.spec?.rules?.map { rule ->
                            val host = rule.host ?: "*"
                            // Each rule renders as host, a colon, a newline, then its paths joined
                            // by newlines. For example, a rule with no host and one path /api of
                            // type Prefix to service web on port 80 gives "*:\n /api (Prefix) ->
                            // web:80". Only the first path gets the leading space, and a rule
                            // without http gives "no paths".
                            val paths = rule.http?.paths?.joinToString("\n") { path ->
                                val pathStr = path.path ?: "/"
                                // These fallbacks only fill the display text; the ingress object
                                // is not changed.
                                val pathType = path.pathType ?: "Prefix"
                                val serviceName = path.backend?.service?.name ?: "unknown"
                                // A numeric port is preferred over a named port, and "unknown" is
                                // shown when neither is set.
                                val servicePort = path.backend?.service?.port?.number?.toString()
                                    ?: path.backend?.service?.port?.name
                                    ?: "unknown"
                                "$pathStr ($pathType) -> $serviceName:$servicePort"
                            } ?: "no paths"
                            "$host:\n $paths"
                        }
                    },
                    addMultilineField(
                        KubernetesBundle.message("KubernetesIngressMapper.tlsField.name")
                    ) { ingress ->
                        ingress.spec?.tls?.map { tls ->
                            val hosts = tls.hosts?.joinToString(", ") ?: "all hosts"
                            // A TLS entry with no host list is shown as applying to "all hosts".
                            val secretName = tls.secretName ?: "no secret"
                            "$hosts (secret: $secretName)"
                        }
                    },
                    ColumnDescriptor<V1Ingress, String>(
                        KubernetesBundle.message("KubernetesIngressMapper.defaultBackendField.name"),
                        clazz = String::class,
                    ) { ingress ->
                        ingress.spec?.defaultBackend?.let { backend ->
                            val serviceName = backend.service?.name ?: "unknown"
                            // The cell is null when there is no default backend; a backend without
                            // a service shows "unknown:unknown".
                            val servicePort = backend.service?.port?.number?.toString() ?: backend.service?.port?.name ?: "unknown"
                            "$serviceName:$servicePort"
                        }
                    },
                    addMultilineField(
                        KubernetesBundle.message("KubernetesIngressMapper.backendServicesField.name")
                    ) { ingress ->
                        mutableSetOf<String>().apply {
                            // The set merges repeats, so two paths to web:80 list it once, and it
                            // keeps insertion order: rule backends first, then the default
                            // backend.
                            ingress.spec?.rules?.forEach { rule ->
                                rule.http?.paths?.forEach { path ->
                                    val serviceName = path.backend?.service?.name
                                    val servicePort = path.backend?.service?.port?.number?.toString() 
                                        ?: path.backend?.service?.port?.name
                                    // Unlike the rules column, a path missing either its service
                                    // name or its port is skipped here rather than shown as
                                    // "unknown".
                                    if (serviceName != null && servicePort != null) {
                                        add("$serviceName:$servicePort")
                                    }
                                }
                            }
                            ingress.spec?.defaultBackend?.service?.let { service ->
                                val serviceName = service.name
                                val servicePort = service.port?.number?.toString() ?: service.port?.name
                                if (serviceName != null && servicePort != null) {
                                    // The "(default)" suffix makes this a different string, so a
                                    // service used both by a path and as the default backend
                                    // appears twice.
                                    add("$serviceName:$servicePort (default)")
                                }
                            }
                        }.toList()
                    }
                )
}
