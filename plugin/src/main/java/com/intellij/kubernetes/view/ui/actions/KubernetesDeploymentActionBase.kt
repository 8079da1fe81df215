/*
 * Narrows the generic resource action to deployments: the action is shown only while the selected
 * item is a deployment descriptor, and execution is forwarded to a subclass hook that receives
 * that descriptor's content instead of the mapper.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesDeploymentContent
import com.intellij.openapi.actionSystem.AnActionEvent
import io.kubernetes.client.openapi.models.V1Deployment

abstract class KubernetesDeploymentActionBase : KubernetesResourceActionBase<V1Deployment>(V1Deployment::class) {

  override fun doUpdate(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Deployment) {
    event.presentation.isEnabledAndVisible = event.selectedDeploymentItem != null
  }

  override fun doPerform(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Deployment, mapper: KubernetesResourceMapper<V1Deployment, *>) {
    // The assertion relies on doUpdate having enabled the action only when a deployment item is
    // selected.
    val content = event.selectedDeploymentItem!!.content
    doPerform(apiModel, event, resource, content)
  }

  protected abstract fun doPerform(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Deployment, content: KubernetesDeploymentContent)
}
