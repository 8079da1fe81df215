/*
 * Opens a console for a single container of a pod. Its text and icon are fixed, and its
 * description is built from the container's name. actionPerformed logs a usage event and then
 * launches PodConsoleRenderer on the event's coroutine scope. The console tab is therefore built
 * after the handler returns, not inside it. The nested Group builds this action for a given
 * container through createAction and shows the same console icon.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.NlsActions.ActionDescription
import com.intellij.openapi.util.NlsActions.ActionText
import java.util.function.Supplier
import javax.swing.Icon
import kotlinx.coroutines.launch

class KubernetesPodOpenConsoleAction(
  container: KubernetesContainerObject,
  isPerformParentGroup: Boolean = true
) : KubernetesPodContainerActionBase(container, isPerformParentGroup) {

  override fun getText(): Supplier<@ActionText String?> {
    return KubernetesBundle.messagePointer("action.Kubernetes.PodOpenConsole.text")
  }

  override fun getDescription(): Supplier<@ActionDescription String?> {
    // The container name is passed as the message argument, so each container's action has its own
    // description.
    return KubernetesBundle.messagePointer("action.Kubernetes.PodOpenConsole.description", container.name)
  }

  override fun getIcon(): Icon {
    return AllIcons.Debugger.Console
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    // The !! makes a project in the event a precondition; without one the action throws before
    // logging anything.
    val project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "pod-open-console")
    // render is a suspend function, so it must run in a coroutine and cannot be called directly
    // from this handler.
    event.coroutineScope.launch {
      PodConsoleRenderer(event, project, this@KubernetesPodOpenConsoleAction).render()
    }
  }

  class Group : KubernetesContainerBasedSmartGroup() {

    override fun getIcon(): Icon {
      return AllIcons.Debugger.Console
    }

    /**
     * isPerformParentGroup is forwarded unchanged; the constructor itself defaults it to true.
     */
    override fun createAction(container: KubernetesContainerObject, isPerformParentGroup: Boolean): KubernetesPodOpenConsoleAction {
      return KubernetesPodOpenConsoleAction(container, isPerformParentGroup)
    }
  }
}
