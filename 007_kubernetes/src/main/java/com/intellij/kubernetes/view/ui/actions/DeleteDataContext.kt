/*
 * Serializable bundle that tells a delete action what to act on: the selection level, contexts,
 * resources and port forwardings, each of which may be null.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.api.serialize.KubernetesContextSerializer
import com.intellij.kubernetes.view.execution.PortForwarding
import kotlinx.serialization.Serializable

@Serializable
data class DeleteDataContext(
  val deleteLevel: KubernetesSelectedResourceLevel?,
  val contexts: List<@Serializable(with = KubernetesContextSerializer::class) Context>?,
  val resource: List<SelectedKubernetesResource>?,
  val portForwardings: List<PortForwarding>?
)
