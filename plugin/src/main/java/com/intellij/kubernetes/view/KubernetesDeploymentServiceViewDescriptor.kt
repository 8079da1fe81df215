/*
 * Describes one deployment node in the service view. Its content is a KubernetesDeploymentContent
 * built from the node's resource. Its custom actions extend the inherited group with deployment
 * actions and an optional interception action.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesDeploymentContent
import com.intellij.kubernetes.view.ui.actions.createDeploymentActions
import kotlinx.coroutines.CoroutineScope
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup

import io.kubernetes.client.openapi.models.V1Deployment

class KubernetesDeploymentServiceViewDescriptor(
  deployment: V1Deployment,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<V1Deployment, *>)
  : KubernetesResourceServiceViewDescriptorBase<V1Deployment, KubernetesDeploymentContent>(
  deployment,
  apiModel,
  parentCoroutineScope,
  mapper,
  AllIcons.Nodes.Deploy) {

  override fun createContent(): KubernetesDeploymentContent {
    // The content receives this descriptor as its second argument and reuses the descriptor's
    // toolbarActions rather than building its own.
    return KubernetesDeploymentContent(resource, this, apiModel, mapper, toolbarActions)
  }

  override fun createAdditionalCustomActions(): DefaultActionGroup {
    return super.createAdditionalCustomActions().apply {
      // Inherited actions come first, then the deployment group, then the interception action when
      // it is present.
      add(createDeploymentActions())
      // Looks the action up by id at call time; with none registered under that id, none is added.
      ActionManager.getInstance().getAction("Telepresence.CreateInterception")?.let { add(it) }
    }
  }
}
