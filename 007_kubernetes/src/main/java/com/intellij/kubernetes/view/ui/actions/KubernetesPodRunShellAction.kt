/*
 * Opens an interactive shell for one pod container as a console tab in the pod's resource content.
 * actionPerformed logs a usage event and launches showShellConsole on the event's coroutine scope.
 * That method asks the panels RPC service to render a shell for the current Kubernetes context and
 * container, then turns the returned id into a Swing component tied to a fresh disposable and adds
 * it as a tab. The nested Group creates one such action per container.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.ide.rpc.getComponent
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.splitApi.KubernetesLuxPanelsRpc
import com.intellij.kubernetes.splitApi.disposeWith
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.project.projectId
import java.util.function.Supplier
import javax.swing.Icon
import kotlinx.coroutines.launch
import org.jetbrains.annotations.Nls

class KubernetesPodRunShellAction(
  container: KubernetesContainerObject,
  isPerformParentGroup: Boolean = true
) : KubernetesPodContainerActionBase(container, isPerformParentGroup) {

  override val text: Supplier<@Nls String> get() = KubernetesBundle.messagePointer("action.Kubernetes.PodRunShell.text")

  override val description: Supplier<@Nls String> get() = KubernetesBundle.messagePointer("action.Kubernetes.PodRunShell.description", container.name)

  override val icon: Icon get() = AllIcons.Actions.ChangeView

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "pod-run-shell-console")
    // launch returns at once, so the RPC round trip runs outside action dispatch and any failure
    // is thrown inside the coroutine.
    event.coroutineScope.launch {
      showShellConsole(event, project)
    }
  }

  private suspend fun showShellConsole(event: AnActionEvent, project: Project) {
    val podDescriptor = getSelectedPodDescriptor(event)!!
    // Owns the rendered remote component: it goes to disposeWith along with the project and is
    // later registered as a child of the tab, so disposing the tab disposes it.
    val luxDisposable = Disposer.newDisposable()
    val rpc = KubernetesLuxPanelsRpc.getInstanceAsync()
    val projectId = project.projectId()
    val context = getKubernetesContext(event.dataContext)!!
    val id = rpc.renderShellFor(projectId, context, container)
    // A null anywhere in the chain (no id or no component) reaches error, which throws
    // IllegalStateException; the tab is added only when a component exists.
    id?.disposeWith(project, luxDisposable)?.getComponent()?.let { component ->
      val content = podDescriptor.content as KubernetesResourceContent
      // The cast above throws ClassCastException if the pod's content is not a
      // KubernetesResourceContent.
      val tab = content.addConsoleTab(component, KubernetesBundle.message("KubernetesPodContent.shell.title", container.name))
      Disposer.register(tab, luxDisposable)
    } ?: error("Failed to get luxed component for pod console")
  }

  /**
   * Uses the same icon as the single action.
   */
  class Group : KubernetesContainerBasedSmartGroup() {
    override val icon: Icon get() = AllIcons.Actions.ChangeView

    override fun createAction(container: KubernetesContainerObject, isPerformParentGroup: Boolean): KubernetesPodRunShellAction {
      return KubernetesPodRunShellAction(container, isPerformParentGroup)
    }
  }
}
