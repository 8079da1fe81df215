/*
 * Describes a deployment node in the service view. It builds the deployment's content panel,
 * extends the custom action group, and publishes a deferred list of the containers of the
 * deployment's pods. The node, its API model, its mapper and the toolbar actions are handed to the
 * content panel, so the panel works from the same state as the node.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.getPodsForDeployment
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
    mapper: KubernetesResourceMapper<V1Deployment, *>
) : KubernetesResourceServiceViewDescriptorBase<V1Deployment, KubernetesDeploymentContent>(
        resource,
        apiModel,
        parentCoroutineScope,
        mapper,
        KubernetesIcons.Deployment
    ) {

    /**
     * Passes this descriptor along with the resource, so the panel can refer back to the node that
     * created it.
     */
    override fun createContent(): KubernetesDeploymentContent {
        return KubernetesDeploymentContent(resource, this, apiModel, mapper, toolbarActions)
    }

    /**
     * Starts from the base group so its actions come first. The deployment actions follow, and
     * then the interception action if one is registered.
     */
    override fun createAdditionalCustomActions(): DefaultActionGroup {
        val actionGroup = super.createAdditionalCustomActions()
        actionGroup.add(createDeploymentActions())
        // The action is looked up by id; if no action is registered under it, none is added.
        ActionManager.getInstance().getAction("Telepresence.CreateInterception")?.let { actionGroup.add(it) }
        return actionGroup
    }

    override fun uiDataSnapshot(sink: DataSink) {
        super.uiDataSnapshot(sink)
        // As in the other workload descriptors, nothing is fetched here. The pods are matched to
        // the deployment and their container lists merged into one list only when the lambda runs.
        sink[KUBERNETES_SERVICE_CONTAINERS_LIST_KEY] = suspend {
            apiModel
                .getResource(KubernetesEntity.Pod)
                .getValue()
                .getPodsForDeployment(resource)
                .map { pod -> pod.getPodContainers() }
                .flatten()
        }
    }
}
