/*
 * Serializable enum of four settings identifiers, which kotlinx.serialization encodes by constant
 * name.
 */
package com.intellij.kubernetes.settings

import kotlinx.serialization.Serializable

@Serializable
enum class KubernetesSettingsConfigurableId {
  Common,
  Cluster,
  Logs,
  Schemas;
}
