/*
 * Serializable snapshot of configured Kubernetes contexts and an initialized flag, with each
 * context encoded by KubernetesContextSerializer.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.api.serialize.KubernetesContextSerializer
import kotlinx.serialization.Serializable

/**
 * runtimeRevision defaults to 0, so input lacking that field still decodes.
 */
@Serializable
data class KubernetesClientContextState(
  val configuredContexts: Set<@Serializable(with = KubernetesContextSerializer::class) Context>,
  val initialized: Boolean,
  val runtimeRevision: Long = 0
)
