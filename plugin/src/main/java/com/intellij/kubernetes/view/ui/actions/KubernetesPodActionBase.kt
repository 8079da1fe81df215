/*
 * Base for pod actions: they are enabled and visible only while a pod descriptor is selected, and
 * perform hands the subclass that descriptor's content along with the pod.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesPodContent
import com.intellij.openapi.actionSystem.AnActionEvent

import io.kubernetes.client.openapi.models.V1Pod

abstract class KubernetesPodActionBase : KubernetesResourceActionBase<V1Pod>(V1Pod::class) {

  override fun doUpdate(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Pod) {
    event.presentation.isEnabledAndVisible = event.selectedPodItem != null
  }

  override fun doPerform(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Pod, mapper: KubernetesResourceMapper<V1Pod, *>) {
    // The non-null assertion depends on update having shown the action only while a pod descriptor
    // was selected.
    doPerform(apiModel, event, resource, event.selectedPodItem!!.content)
  }

  protected abstract fun doPerform(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Pod, content: KubernetesPodContent)

}
