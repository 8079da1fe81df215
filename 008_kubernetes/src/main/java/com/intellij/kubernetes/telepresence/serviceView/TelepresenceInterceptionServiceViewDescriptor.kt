/*
 * Represents one Telepresence interception as a node in the Kubernetes services view. The base
 * class receives the interception's metadata name, asserted non-null, so a nameless object fails
 * at construction. createContent builds the detail panel from
 * TelepresenceColumnDescriptorsProvider and the toolbar actions, and getContentComponent returns
 * that panel's component. The node also publishes the API model and its interception to UI
 * actions, so the leave-interception action in its toolbar and popup has an object to act on.
 */
package com.intellij.kubernetes.telepresence.serviceView

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.telepresence.TELEPRESENCE_INTERCEPTION_KEY
import com.intellij.kubernetes.telepresence.TelepresenceObject
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.nodes.ContentServiceViewDescriptorBase
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.ui.SimpleTextAttributes
import kotlinx.coroutines.CoroutineScope
import javax.swing.JComponent

class TelepresenceInterceptionServiceViewDescriptor(
  internal val interception: TelepresenceObject,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : ContentServiceViewDescriptorBase<KubernetesResourceContent<TelepresenceObject>>(
  interception.metadata.name!!,
  AllIcons.Modules.Split,
  apiModel,
  parentCoroutineScope
), UiDataProvider {

  /**
   * Built lazily on first request and then cached, so later calls return the same presentation
   * object.
   */
  private val _presentation: ItemPresentation by lazy {
    PresentationData().apply {
      setIcon(AllIcons.Modules.Split)
      addText(interception.interceptName, SimpleTextAttributes.REGULAR_ATTRIBUTES)
      // With a destination of " localhost:8080 ", the label reads the intercept name, two spaces,
      // then "localhost:8080" in gray. With no destination, only the name appears.
      interception.destination?.let { hostAndPort ->
        addText("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        addText(hostAndPort.trim(), SimpleTextAttributes.GRAY_ATTRIBUTES)
      }
      tooltip = interception.state
    }
  }

  /**
   * Publishes the model and this node's own interception under their keys for actions invoked on
   * this node.
   */
  override fun uiDataSnapshot(sink: DataSink) {
    sink.set(KUBERNETES_API_MODEL, apiModel)
    sink.set(TELEPRESENCE_INTERCEPTION_KEY, interception)
  }

  override fun getContentComponent(): JComponent? = content.component

  override fun createContent(): KubernetesResourceContent<TelepresenceObject> =
    KubernetesResourceContent(interception, this, apiModel, TelepresenceColumnDescriptorsProvider, toolbarActions)

  override fun getToolbarActions(): ActionGroup = DefaultActionGroup(createToolbarAndPopupActions())

  override fun getPopupActions(): ActionGroup = DefaultActionGroup(createToolbarAndPopupActions())

  /**
   * Builds a new group on each call, wrapping the action registered under this id, so the toolbar
   * and the popup offer the same single action.
   */
  private fun createToolbarAndPopupActions(): DefaultActionGroup = DefaultActionGroup(
    ActionManager.getInstance().getAction("Telepresence.LeaveInterception"),
  )

  /**
   * Always declines navigation requests, whatever the navigation data.
   */
  override fun shouldNavigate(navigationData: KubernetesResourceNavigationData): Boolean = false

  /**
   * Falls back from the name to the uid, then to the metadata's string form, so an id is produced
   * even when both are null.
   */
  override fun getId(): String = with(interception.metadata) { name ?: uid ?: toString() }

  override fun getPresentation(): ItemPresentation = _presentation
}
