/*
 * Adds a per-container pod action that runs a shell. When performed, it logs a usage event and
 * asks the project's KubernetesPodService to run a shell in the pod, using a shell panel the pod
 * content creates for this container. The description fills in the container name. The nested
 * Group's createAction returns a new action for the given container, passes the parent-group flag
 * through and ignores the descriptor.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.KubernetesPodServiceViewDescriptor
import com.intellij.kubernetes.view.execution.KubernetesPodService
import com.intellij.kubernetes.view.ui.KubernetesPodContent
import com.intellij.openapi.actionSystem.AnActionEvent
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Pod
import java.util.function.Supplier
import javax.swing.Icon

class KubernetesPodRunShellAction(
  container: V1Container,
  isPerformParentGroup: Boolean = true
) : KubernetesPodContainerActionBase(container, isPerformParentGroup) {

  override fun getText(): Supplier<String> =
    KubernetesBundle.messagePointer("action.Kubernetes.PodRunShell.text")

  override fun getDescription(): Supplier<String> =
    KubernetesBundle.messagePointer("action.Kubernetes.PodRunShell.description", container.name)

  override fun getIcon(): Icon = AllIcons.Actions.ChangeView

  override fun doPerform(
    apiModel: KubernetesApiModel,
    event: AnActionEvent,
    resource: V1Pod,
    content: KubernetesPodContent
  ) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "pod-run-shell-console")
    // event.project!! throws if the event carries no project, while the log line above uses the
    // model's project. The shell panel is created before runPodShell is called, because it is
    // passed as an argument.
    KubernetesPodService
      .getInstance(event.project!!)
      .runPodShell(
        apiModel,
        resource,
        content.createShellPanel(container)
      )
  }

  class Group : SmartPopupActionGroup() {
    override fun createAction(
      descriptor: KubernetesPodServiceViewDescriptor,
      container: V1Container,
      isPerformParentGroup: Boolean
    ): KubernetesPodRunShellAction {
      return KubernetesPodRunShellAction(container, isPerformParentGroup)
    }
  }
}
