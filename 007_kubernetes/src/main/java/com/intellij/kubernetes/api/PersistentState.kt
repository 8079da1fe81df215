/*
 * Serializable set of configured context keys, encoded by PersistentStateSerializer and empty by
 * default.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.config.ContextKey
import kotlinx.serialization.Serializable

@Serializable(with = PersistentStateSerializer::class)
@Suppress("EXPERIMENTAL_ANNOTATION_ON_WRONG_TARGET")
data class PersistentState(
  val configuredContextKeys: Set<ContextKey> = emptySet()
)
