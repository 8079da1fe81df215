/*
 * Lists Kubernetes Deployments as services, one descriptor per deployment, using the deployment
 * mapper. The content is the standard cached-value-based panel. Its table panel is replaced so
 * that the table offers the deployment-specific action group instead of the default one.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesDeploymentMapper
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanel
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelBase
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedTablePanel
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedTablePanelBase
import com.intellij.kubernetes.view.ui.KubernetesTable
import com.intellij.kubernetes.view.ui.actions.createDeploymentActions
import com.intellij.openapi.actionSystem.ActionGroup
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1DeploymentList
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

/**
 * The deployment mapper is fixed here, so callers supply only the API model and the parent
 * coroutine scope.
 */
class KubernetesDeploymentsServiceViewContributor(apiModel: KubernetesApiModel, parentCoroutineScope: CoroutineScope) :
        KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Deployment, V1DeploymentList, KubernetesDeploymentServiceViewDescriptor>(apiModel, parentCoroutineScope, KubernetesDeploymentMapper) {

    override fun getDescriptorIcon(): Icon = KubernetesIcons.Deployment

    /**
     * Each descriptor receives this contributor's coroutine scope, not the parent scope, together
     * with the shared API model and mapper.
     */
    override fun createService(resource: V1Deployment): KubernetesDeploymentServiceViewDescriptor = KubernetesDeploymentServiceViewDescriptor(resource, apiModel, coroutineScope, mapper)

    override fun createContent(contributor: KubernetesCachedValueBasedServiceViewContributorBase<V1Deployment, V1DeploymentList, KubernetesDeploymentServiceViewDescriptor>): KubernetesCachedValueBasedPanelBase<V1Deployment, V1DeploymentList> {
        return object : KubernetesCachedValueBasedPanel<V1Deployment, V1DeploymentList>(contributor) {
            /**
             * Overriding the table panel factory is the only change from the default panel. The
             * contributor and table are passed through unchanged.
             */
            override fun createTablePanel(contributor: KubernetesCachedValueBasedServiceViewContributorBase<V1Deployment, V1DeploymentList, *>,
                                          table: KubernetesTable): KubernetesCachedValueBasedTablePanelBase<V1Deployment, V1DeploymentList> {
                return object : KubernetesCachedValueBasedTablePanel<V1Deployment, V1DeploymentList>(contributor, table) {
                    /**
                     * A new deployment action group is built on every call.
                     */
                    override fun getActions(): ActionGroup = createDeploymentActions()
                }
            }
        }
    }
}
