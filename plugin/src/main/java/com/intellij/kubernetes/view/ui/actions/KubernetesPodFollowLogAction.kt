/*
 * Offers an action on a pod container that logs a usage event, creates a log panel for that
 * container from the pod's content, and passes the panel to the project's pod service to stream
 * the pod log into. The nested Group supplies this action from its createAction hook.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.KubernetesPodServiceViewDescriptor
import com.intellij.kubernetes.view.execution.KubernetesPodService
import com.intellij.kubernetes.view.ui.KubernetesPodContent
import com.intellij.openapi.actionSystem.AnActionEvent
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Pod

class KubernetesPodFollowLogAction(container: V1Container, isPerformParentGroup: Boolean = true)
  : KubernetesPodContainerActionBase(container, isPerformParentGroup) {

  override fun getText() = KubernetesBundle.messagePointer("action.Kubernetes.PodFollowLog.text")

  override fun getDescription() = KubernetesBundle.messagePointer("action.Kubernetes.PodFollowLog.description", container.name)

  override fun getIcon() = KubernetesIcons.ShowLogs

  /**
   * Unlike the download action, this overrides the content-based overload, because the log panel
   * comes from the pod's content.
   */
  override fun doPerform(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Pod, content: KubernetesPodContent) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "pod-following")
    // event.project!! is evaluated before createLogPanel runs, so a missing project throws
    // NullPointerException after logging but before any panel exists.
    KubernetesPodService.getInstance(event.project!!).streamPodLog(apiModel, resource, content.createLogPanel(container))
  }

  class Group : SmartPopupActionGroup() {
    /**
     * The descriptor is ignored here too.
     */
    override fun createAction(descriptor: KubernetesPodServiceViewDescriptor, container: V1Container, isPerformParentGroup: Boolean) =
      KubernetesPodFollowLogAction(container, isPerformParentGroup)
  }
}
