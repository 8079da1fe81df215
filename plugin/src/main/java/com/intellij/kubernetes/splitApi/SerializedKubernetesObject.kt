/*
 * Carries one Kubernetes object's JSON text as a serializable string.
 */
package com.intellij.kubernetes.splitApi

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class SerializedKubernetesObject(val value: String)
