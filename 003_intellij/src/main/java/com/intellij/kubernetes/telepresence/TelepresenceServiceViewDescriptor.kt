/*
 * Describes how one Telepresence interception appears as a node in the service view. It passes the
 * Split icon and the mapper to the shared Kubernetes descriptor base. Its own actions are the
 * registered LeaveInterception action, pointed at this node's resource and disposable. The node's
 * text and tooltip are built once from the subject.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.KubernetesResourceServiceViewDescriptor
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.ui.SimpleTextAttributes

class TelepresenceServiceViewDescriptor(
  subject: TelepresenceObject,
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<TelepresenceObject, *>
) : KubernetesResourceServiceViewDescriptor<TelepresenceObject>(subject, apiModel, parentDisposable, mapper, AllIcons.Modules.Split) {

  /**
   * The action is looked up by its registered id and cast to TelepresenceLeaveInterceptionAction.
   * Its resource and disposable are then set from this descriptor, so leaving acts on this
   * interception.
   */
  override fun createCustomActions(): DefaultActionGroup =
    DefaultActionGroup(
      (ActionManager.getInstance().getAction("Telepresence.LeaveInterception") as TelepresenceLeaveInterceptionAction).apply {
        this.resource = this@TelepresenceServiceViewDescriptor.resource
        this.disposable = this@TelepresenceServiceViewDescriptor
      }
    )

  override fun getPresentation(): ItemPresentation = _presentation

  /**
   * Built on first access and then reused, so later changes to the subject do not update the
   * label. With destination " localhost:8080 " the label reads name, two spaces, then
   * "localhost:8080" in gray. With a null destination only the name is shown.
   */
  private val _presentation by lazy {
    val presentationData = PresentationData()
    presentationData.setIcon(AllIcons.Modules.Split)
    presentationData.addText(subject.interceptName, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    subject.destination?.let { hostAndPort ->
      presentationData.addText("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
      presentationData.addText(hostAndPort.trim(), SimpleTextAttributes.GRAY_ATTRIBUTES)
    }
    // The tooltip takes the raw state, without the "<unknown>" replacement used in the table.
    presentationData.tooltip = subject.state
    presentationData
  }
}
