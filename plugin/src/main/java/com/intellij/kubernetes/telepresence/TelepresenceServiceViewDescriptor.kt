/*
 * Shows one Telepresence intercept as a node in the Kubernetes service view. The node's text is
 * the intercept name, followed by the destination in gray when one is present, and its tooltip is
 * the intercept state. The node's action group holds the registered leave-interception action,
 * after the action has been pointed at this node's resource and given this descriptor as its
 * disposable.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.KubernetesResourceServiceViewDescriptor
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.ui.SimpleTextAttributes
import kotlinx.coroutines.CoroutineScope

class TelepresenceServiceViewDescriptor(
  resource: TelepresenceObject,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<TelepresenceObject, *>
) : KubernetesResourceServiceViewDescriptor<TelepresenceObject>(resource, apiModel, parentCoroutineScope, mapper, AllIcons.Modules.Split) {

  /**
   * Built once, on the first getPresentation call, and reused after that, so the text and tooltip
   * show the resource values as they were at that first call.
   */
  private val _presentation by lazy {
    PresentationData().apply {
      icon = AllIcons.Modules.Split
      // A null intercept name becomes empty text, so the node always has a first fragment.
      addText(resource.interceptName.orEmpty(), SimpleTextAttributes.REGULAR_ATTRIBUTES)
      // With no destination, the label is just the name; otherwise two spaces separate the name
      // from the trimmed host and port.
      resource.destination?.let { hostAndPort ->
        addText("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        addText(hostAndPort.trim(), SimpleTextAttributes.GRAY_ATTRIBUTES)
      }
      tooltip = resource.state
    }
  }

  override fun createCustomActions(): DefaultActionGroup {
    // The cast throws ClassCastException if the action registered under this ID is not a
    // TelepresenceLeaveInterceptionAction.
    val leaveInterceptionAction = ActionManager.getInstance().getAction("Telepresence.LeaveInterception") as TelepresenceLeaveInterceptionAction
    leaveInterceptionAction.resource = resource
    leaveInterceptionAction.disposable = this
    return DefaultActionGroup(leaveInterceptionAction)
  }

  override fun getPresentation(): ItemPresentation = _presentation
}
