/*
 * Represents one Deployment as a node in the services view and lets the inherited descriptor base
 * do most of the work. This subclass supplies three things: the detail content, the extra node
 * actions, and the data published to the UI context. The content is built from this descriptor
 * together with the `apiModel`, `mapper` and `toolbarActions` held by the base, so it shares their
 * state. Each UI data snapshot also publishes a containers loader bound to the current deployment.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.logs.actions.KUBERNETES_SERVICE_CONTAINERS_LOADER
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptorBase
import com.intellij.kubernetes.view.ui.KubernetesDeploymentContent
import com.intellij.kubernetes.view.ui.actions.createDeploymentActions
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.openapi.models.V1Deployment
import kotlinx.coroutines.CoroutineScope

class KubernetesDeploymentServiceViewDescriptor(
  resource: V1Deployment,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<V1Deployment, *>,
) : KubernetesResourceServiceViewDescriptorBase<V1Deployment, KubernetesDeploymentContent>(
  resource = resource,
  apiModel = apiModel,
  parentCoroutineScope = parentCoroutineScope,
  mapper = mapper,
  icon = KubernetesIcons.Deployment
) {

  /**
   * The content receives this descriptor itself and the base's `toolbarActions`, so its toolbar
   * shows the same actions the base class built.
   */
  override fun createContent(): KubernetesDeploymentContent =
    KubernetesDeploymentContent(resource, this, apiModel, mapper, toolbarActions)

  /**
   * Starts from the base group so inherited actions stay first, then appends the
   * deployment-specific ones.
   */
  override fun createAdditionalCustomActions(): DefaultActionGroup =
    super.createAdditionalCustomActions().apply {
      add(createDeploymentActions())
      // `getAction` returns null when no action is registered under this ID, so the entry is
      // simply left out in that case.
      ActionManager.getInstance().getAction("Telepresence.CreateInterception")?.let { add(it) }
    }

  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)
    // A new loader is created on every snapshot, bound to the deployment held at that moment.
    sink[KUBERNETES_SERVICE_CONTAINERS_LOADER] = DeploymentObjectContainersLoader(apiModel, resource)
  }
}
