/*
 * Immutable event record that pairs an event type with the context and the API model it concerns.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.config.Context

internal data class ApiModelsChangedEvent(val type: ApiModelEventType,
                                          val context: Context,
                                          val apiModel: KubernetesApiModelInterface,
)
