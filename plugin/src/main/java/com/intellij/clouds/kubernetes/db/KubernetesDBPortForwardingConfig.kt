/*
 * Port-forwarding settings for one data source; the defaults describe a disabled, unconfigured
 * source.
 */
package com.intellij.clouds.kubernetes.db

internal data class KubernetesDBPortForwardingConfig(
  val isEnabled: Boolean = false,
  val context: String? = null,
  val namespace: String? = null,
  val resourceType: String? = null,
  val resource: String? = null,
  val hostPort: String? = null,
  val containerPort: String? = null,
)
