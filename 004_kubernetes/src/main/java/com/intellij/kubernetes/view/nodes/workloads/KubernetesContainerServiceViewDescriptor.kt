/*
 * Shows a container as a node in the services view, keeping its latest state in an atomic
 * reference that refresh replaces. The constructor and each refresh rebuild the node's
 * presentation, which is the name, an icon chosen from the running, error and health state, and a
 * status tooltip. The detail panel is created lazily on first use and then receives every refresh.
 * The same kind of action group backs both the popup and the toolbar. The data snapshot passes the
 * container and the current cluster context to those actions.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.util.HealthStatus
import com.intellij.kubernetes.util.detectContainerStatus
import com.intellij.kubernetes.view.KubernetesRefreshable
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_CONTAINER
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_CONTEXT
import com.intellij.kubernetes.view.ui.actions.createContainerActions
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.ui.BadgeIcon
import com.intellij.ui.LayeredIcon
import com.intellij.util.ui.JBUI

import java.util.concurrent.atomic.AtomicReference

import javax.swing.Icon
import javax.swing.JComponent

internal class KubernetesContainerServiceViewDescriptor(
  resourceContainer: KubernetesContainerObject,
  val apiModel: KubernetesApiModelInterface,
  parentDisposable: Disposable
) : SimpleServiceViewDescriptor(resourceContainer.name, null), KubernetesRefreshable<KubernetesContainerObject>, UiDataProvider {

  /**
   * Held atomically so that readers of resource see the container last passed to refresh, which
   * runs as a suspend function.
   */
  private val currentContainer = AtomicReference(resourceContainer)
  val resource: KubernetesContainerObject get() = currentContainer.get()

  val content: KubernetesContainerContent by lazy {
    KubernetesContainerContent(resource, apiModel, parentDisposable, containerActions)
  }

  override fun getContentComponent(): JComponent = content.component

  /**
   * This is only a placeholder that the init block below replaces. It must be declared after
   * currentContainer, because initializers run in textual order and resource reads that reference.
   */
  private var _presentation: ItemPresentation = PresentationData(resource.name, null, null, null)

  init {
    val finalIcon = computeIcon(resource)
    _presentation = PresentationData(resource.name, null, finalIcon, null).apply {
      tooltip = buildContainerStatusTooltip(resource)
    }
  }

  override fun getPresentation(): ItemPresentation = _presentation

  override suspend fun refresh(resource: KubernetesContainerObject) {
    currentContainer.set(resource)
    val finalIcon = computeIcon(resource)
    _presentation = PresentationData(resource.name, null, finalIcon, null).apply {
      tooltip = buildContainerStatusTooltip(resource)
    }
    // Touching content here forces its lazy creation even if the panel was never shown.
    content.refresh(resource)
  }

  // Ephemeral containers have their own icons; init containers get a process mark overlay.
  private fun computeIcon(newResource: KubernetesContainerObject): Icon {
    val isEphemeralContainer = newResource is KubernetesEphemeralContainerObjectImpl
    if (isEphemeralContainer) {
      return if (newResource.isRunning) KubernetesIcons.EphemeralContainer else KubernetesIcons.EphemeralStoppedContainer
    }

    val isInitContainer = newResource is KubernetesInitContainerObjectImpl
    // For example, a running container whose health check reports UNHEALTHY counts as an error, so
    // it gets the failed icon instead of the badged running one.
    val hasError =
      detectContainerStatus(newResource.containerStatus) != null
      || (newResource.isRunning && getHealthCheckStatus(newResource) == HealthStatus.UNHEALTHY)

    val icon =
      if (hasError) KubernetesIcons.FailedContainer
      else if (newResource.isRunning) BadgeIcon(KubernetesIcons.SingleRunningContainer, JBUI.CurrentTheme.IconBadge.SUCCESS)
      else KubernetesIcons.SingleStoppedContainer

    val baseIcon = icon!!
    return if (isInitContainer) LayeredIcon.layeredIcon { arrayOf(baseIcon, AllIcons.Nodes.ProcessMark) } else baseIcon
  }

  override fun getPopupActions(): ActionGroup = containerActions

  override fun getToolbarActions(): ActionGroup = containerActions

  /**
   * This is a getter, not a stored value, so each call builds a new group through
   * createContainerActions.
   */
  private val containerActions: ActionGroup get() = createContainerActions()

  override fun uiDataSnapshot(sink: DataSink) {
    sink[KUBERNETES_CONTAINER] = resource
    sink[KUBERNETES_CONTEXT] = apiModel.currentContextObject
  }

  override fun onNodeSelected(selectedServices: List<Any>?) {
    KubernetesUsageTriggerCollector.SERVICE_VIEW_NODE_SELECTED_EVENT.log(apiModel.project, javaClass)
  }
}
