/*
 * Serializable payload that pairs an event type with a Kubernetes context, whose encoding is
 * delegated to KubernetesContextSerializer.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.api.serialize.KubernetesContextSerializer
import kotlinx.serialization.Serializable

@Serializable
data class ContextsChangedEvent(val type: ApiModelEventType,
                                @Serializable(with = KubernetesContextSerializer::class) val context: Context)
