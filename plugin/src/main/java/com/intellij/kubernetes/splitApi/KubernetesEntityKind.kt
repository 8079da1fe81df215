package com.intellij.kubernetes.splitApi

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

/**
 * Kind of a Kubernetes entity, kept as a free-form string rather than a fixed set of constants.
 */
@JvmInline
@Serializable
value class KubernetesEntityKind(val kind: String)
