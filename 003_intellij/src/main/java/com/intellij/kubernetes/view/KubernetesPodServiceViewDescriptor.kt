/*
 * Describes one pod in the service view. The icon comes from the pod phase, the content is a
 * KubernetesPodContent panel, and the inherited action group is extended with pod actions.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.mappers.getPodStatusIcon
import com.intellij.kubernetes.view.ui.KubernetesPodContent
import com.intellij.kubernetes.view.ui.actions.createPodActions
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.openapi.models.V1Pod

/**
 * The icon is computed once from status.phase when the descriptor is constructed, so a later phase
 * change does not update it. A pod with no status passes a null phase, and the plain applet icon
 * is passed as the last choice.
 */
internal class KubernetesPodServiceViewDescriptor(
  pod: V1Pod,
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<V1Pod, *>
) : KubernetesResourceServiceViewDescriptorBase<V1Pod, KubernetesPodContent>(
  pod,
  apiModel,
  parentDisposable,
  mapper,
  pod.status?.phase.getPodStatusIcon(
    PodSucceededOrRunning,
    PodFailed,
    PodPending,
    AllIcons.RunConfigurations.Applet)) {

  /**
   * Passes this descriptor as the panel's Disposable and reuses the descriptor's toolbarActions.
   */
  override fun createContent(): KubernetesPodContent {
    return KubernetesPodContent(
      resource,
      apiModel,
      this,
      mapper,
      toolbarActions)
  }

  override fun createAdditionalCustomActions(): DefaultActionGroup {
    val actions = super.createAdditionalCustomActions()
    // Pod actions are appended after the actions from the base class.
    actions.addAll(createPodActions())
    return actions
  }
}

/**
 * An applet icon with a check mark on top. The failed and pending icons below use the same base
 * with a different mark.
 */
private val PodSucceededOrRunning = LayeredIcon.layeredIcon {
  arrayOf(AllIcons.RunConfigurations.Applet, AllIcons.Nodes.DoneMark)
}
private val PodFailed = LayeredIcon.layeredIcon {
  arrayOf(AllIcons.RunConfigurations.Applet, AllIcons.Nodes.ErrorMark)
}
private val PodPending = LayeredIcon.layeredIcon {
  arrayOf(AllIcons.RunConfigurations.Applet, AllIcons.Nodes.ProcessMark)
}
