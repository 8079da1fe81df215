/*
 * Acts as the service-view node for one container. It keeps the latest container object in an
 * AtomicReference, a presentation made of the name and a status icon, and a content panel built on
 * first use. refresh swaps in the new container, recomputes the icon and presentation, and passes
 * the object on to the content. Popup and toolbar take their actions from the same factory, and
 * the data snapshot gives actions the current container and the API model's context.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.util.HealthStatus
import com.intellij.kubernetes.view.KubernetesRefreshable
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_CONTAINER
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_CONTEXT
import com.intellij.kubernetes.view.ui.actions.createContainerActions
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.ui.LayeredIcon.Companion.layeredIcon
import java.util.concurrent.atomic.AtomicReference
import javax.swing.Icon
import javax.swing.JComponent

class KubernetesContainerServiceViewDescriptor(
  resourceContainer: KubernetesContainerObject,
  val apiModel: KubernetesApiModelInterface,
  parentDisposable: Disposable
) : SimpleServiceViewDescriptor(resourceContainer.name, null), KubernetesRefreshable<KubernetesContainerObject>, UiDataProvider {

  /**
   * refresh replaces the object here, and every read through resource sees the latest one.
   */
  private val currentContainer: AtomicReference<KubernetesContainerObject> = AtomicReference(resourceContainer)

  /**
   * Initializers run in declaration order, so resource already works here, and init then swaps in
   * a presentation with an icon.
   */
  private var _presentation: ItemPresentation = PresentationData(resource.name, null, null, null)

  val resource: KubernetesContainerObject get() = currentContainer.get()

  /**
   * Built on first access from getContentComponent or refresh, using the container current at that
   * moment; later changes reach it only through content.refresh.
   */
  val content: KubernetesContainerContent by lazy {
    KubernetesContainerContent(resource, apiModel, parentDisposable, containerActions)
  }

  override fun getContentComponent(): JComponent = content.component

  init {
    val icon = computeIcon(resourceContainer)
    _presentation = PresentationData(resource.name, null, icon, null)
  }

  override fun getPresentation(): ItemPresentation = _presentation

  /**
   * The container is stored first because computeIcon's ephemeral branch reads resource, not its
   * argument, and must see the new object.
   */
  override suspend fun refresh(resource: KubernetesContainerObject) {
    currentContainer.set(resource)
    val icon = computeIcon(resource)
    _presentation = PresentationData(resource.name, null, icon, null)
    content.refresh(resource)
  }

  private fun computeIcon(newResource: KubernetesContainerObject): Icon {
    // Lazy, so the ephemeral branch never evaluates it.
    val defaultIcon by lazy { if (newResource.isRunning) KubernetesIcons.SingleRunningContainer else KubernetesIcons.SingleStoppedContainer }
    val icon = when (newResource) {
      is KubernetesEphemeralContainerObjectImpl -> if (resource.isRunning) KubernetesIcons.EphemeralContainer else KubernetesIcons.EphemeralStoppedContainer
      is KubernetesInitContainerObjectImpl -> layeredIcon { arrayOf(defaultIcon, AllIcons.Nodes.ProcessMark) }
      else -> defaultIcon
    }
    // An unhealthy check overlays a warning mark on the chosen icon, and any other status leaves
    // the icon unchanged.
    return when (getHealthCheckStatus(newResource)) {
      HealthStatus.UNHEALTHY -> layeredIcon { arrayOf(icon, AllIcons.Nodes.WarningMark) }
      else -> icon
    }
  }

  override fun getPopupActions(): ActionGroup {
    return containerActions
  }

  override fun getToolbarActions(): ActionGroup {
    return containerActions
  }

  /**
   * A getter, so each access calls createContainerActions again instead of reusing one group.
   */
  private val containerActions: ActionGroup get() = createContainerActions()

  override fun uiDataSnapshot(sink: DataSink) {
    // Actions reading these keys get the container current at snapshot time and the API model's
    // current context object.
    sink[KUBERNETES_CONTAINER] = resource
    sink[KUBERNETES_CONTEXT] = apiModel.currentContextObject
  }

  override fun onNodeSelected(selectedServices: List<Any>?) {
    // Logs a usage event with this descriptor's class each time the node is selected.
    KubernetesUsageTriggerCollector.SERVICE_VIEW_NODE_SELECTED_EVENT.log(apiModel.project, this.javaClass)
  }

}
