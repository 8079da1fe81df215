/*
 * Offers an action on a pod container that logs a usage event and hands the API model, pod,
 * container and resource mapper to the project's logs service to schedule a download. The nested
 * Group supplies this action from its createAction hook, passing on the container and
 * isPerformParentGroup.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.KubernetesPodServiceViewDescriptor
import com.intellij.kubernetes.view.execution.KubernetesLogsService
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesPodContent
import com.intellij.openapi.actionSystem.AnActionEvent
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Pod

class KubernetesPodDownloadLogAction(container: V1Container, isPerformParentGroup: Boolean = true)
  : KubernetesPodContainerActionBase(container, isPerformParentGroup) {

  override fun getText() = KubernetesBundle.messagePointer("action.Kubernetes.PodDownloadLog.text")

  override fun getDescription() = KubernetesBundle.messagePointer("action.Kubernetes.PodDownloadLog.description", container.name)

  override fun getIcon() = AllIcons.Actions.Download

  /**
   * All the work is in this mapper-based overload, because the content-based overload below throws
   * IllegalStateException.
   */
  override fun doPerform(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Pod, mapper: KubernetesResourceMapper<V1Pod, *>) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "pod-download")
    // event.project!! throws NullPointerException when the event has no project, after the usage
    // event has already been logged.
    KubernetesLogsService.getInstance(event.project!!).scheduleDownloading(apiModel, resource, container, mapper)
  }

  class Group : SmartPopupActionGroup() {
    /**
     * The descriptor is ignored, so only the container and the flag shape the new action.
     */
    override fun createAction(descriptor: KubernetesPodServiceViewDescriptor, container: V1Container, isPerformParentGroup: Boolean) =
      KubernetesPodDownloadLogAction(container, isPerformParentGroup)
  }

  // Only the mapper-based overload is supported for downloading
  override fun doPerform(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Pod, content: KubernetesPodContent): Nothing = throw IllegalStateException()
}
