/*
 * Shows one Kubernetes container as a node in the services view, with its own content panel, icon
 * and actions. The node keeps the latest container object in an atomic reference. Refresh swaps
 * that object in, rebuilds the icon and name, and passes the new object on to the content panel.
 * The data snapshot gives actions the current container and the API model, and the popup and the
 * toolbar offer the same logs action.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.view.KubernetesRefreshable
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.ui.LayeredIcon
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JComponent

class KubernetesContainerServiceViewDescriptor(
  resourceContainer: KubernetesContainerObject,
  val apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
) : SimpleServiceViewDescriptor(resourceContainer.name, null),
  KubernetesRefreshable<KubernetesContainerObject>,
  UiDataProvider {

  private val currentContainer = AtomicReference<KubernetesContainerObject>(resourceContainer)
  /**
   * Reads resource, so it must be declared after currentContainer; the init block then replaces
   * this plain presentation with one that carries the icon.
   */
  private var _presentation: ItemPresentation = PresentationData(resource.name, null, null, null)

  internal val resource: KubernetesContainerObject
    get() = currentContainer.get()

  /**
   * Built on first use from whichever container is current at that moment, not necessarily the
   * constructor argument; refresh touches it, so a refresh also creates the panel.
   */
  val content: KubernetesContainerContent by lazy { KubernetesContainerContent(/* resourceContainer = */ resource, apiModel, parentDisposable) }

  override fun getContentComponent(): JComponent? = content.component

  init {
    // A started container gets the running icon and any other gets the stopped one; ephemeral and
    // init containers add an overlay on top of that.
    val statusIcon =
      if (resource.started) KubernetesIcons.SingleRunningContainer
      else KubernetesIcons.SingleStoppedContainer
    val finalIcon =
      if (resource is KubernetesEphemeralContainerObjectImpl) {
        LayeredIcon.layeredIcon { arrayOf(statusIcon, AllIcons.Actions.Scratch) }
      }
      else if (resource is KubernetesInitContainerObjectImpl) {
        LayeredIcon.layeredIcon { arrayOf(statusIcon, AllIcons.Nodes.ProcessMark) }
      }
      else {
        statusIcon
      }
    _presentation = PresentationData(resource.name, null, finalIcon, null)
  }

  override fun getPresentation(): ItemPresentation = _presentation

  /**
   * Applies the same icon rules as the init block to the new object, so the tree node matches its
   * latest state.
   */
  override fun refresh(newResource: KubernetesContainerObject) {
    currentContainer.set(newResource)

    val statusIcon =
      if (newResource.started) KubernetesIcons.SingleRunningContainer
      else KubernetesIcons.SingleStoppedContainer

    val finalIcon =
      when (newResource) {
        is KubernetesEphemeralContainerObjectImpl -> {
          LayeredIcon.layeredIcon { arrayOf(statusIcon, AllIcons.Actions.Scratch) }
        }
        is KubernetesInitContainerObjectImpl -> {
          LayeredIcon.layeredIcon { arrayOf(statusIcon, AllIcons.Nodes.ProcessMark) }
        }
        else -> {
          statusIcon
        }
      }
    _presentation = PresentationData(newResource.name, null, finalIcon, null)
    content.refresh(newResource)
  }

  override fun getPopupActions(): ActionGroup = getContainerActions()

  override fun getToolbarActions(): ActionGroup? = getContainerActions()

  private fun getContainerActions(): ActionGroup = DefaultActionGroup().apply {
    add(ActionManager.getInstance().getAction("Kubernetes.Open.Logs.Tab.For.Resource.Action"))
  }

  override fun uiDataSnapshot(sink: DataSink) {
    // The lambda reads resource only when it runs, so a consumer gets the container from the
    // latest refresh, as a one-element list.
    sink.set(KUBERNETES_SERVICE_CONTAINERS_LIST_KEY) { listOf(resource) }
    sink.set(KUBERNETES_API_MODEL, apiModel)
  }
}
