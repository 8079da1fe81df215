/*
 * Supplies the service view with deployment nodes. Each V1Deployment from the cached list becomes
 * a KubernetesDeploymentServiceViewDescriptor. The contributor's own content is a cached-value
 * panel whose table lists deployments with deployment actions. The base class owns the api model
 * and the mapper, and every descriptor and panel created here reuses them.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesDeploymentMapper
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanel
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedTablePanel
import com.intellij.kubernetes.view.ui.actions.createDeploymentActions
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup

import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1DeploymentList

import javax.swing.Icon

class KubernetesDeploymentsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Deployment, V1DeploymentList, KubernetesDeploymentServiceViewDescriptor>(
  apiModel,
  parentDisposable,
  KubernetesDeploymentMapper
) {

  override fun getDescriptorIcon(): Icon = AllIcons.Nodes.Deploy

  /**
   * The layered error variant from KubernetesDeploymentsServiceViewContributorKt, returned
   * wherever the base class asks for the failed icon.
   */
  override fun getDescriptorFailedIcon(): Icon = DeploymentsFailed

  override fun createService(resource: V1Deployment, disposable: Disposable): KubernetesDeploymentServiceViewDescriptor {
    // Each descriptor gets the disposable passed in for it, so its lifetime follows that argument
    // rather than the contributor's parent.
    return KubernetesDeploymentServiceViewDescriptor(resource, apiModel, disposable, mapper)
  }

  override fun createContent(disposable: Disposable, onCachedValueFirstAccess: () -> Unit): KubernetesCachedValueBasedPanel<V1Deployment, V1DeploymentList> {
    // The first-access callback is passed through unchanged; this contributor adds no behaviour of
    // its own around it.
    return object : KubernetesCachedValueBasedPanel<V1Deployment, V1DeploymentList>(apiModel, disposable, mapper, onCachedValueFirstAccess) {
      override fun createTablePanel(): KubernetesCachedValueBasedTablePanel<V1Deployment> {
        // the table panel is disposed together with this panel
        return object : KubernetesCachedValueBasedTablePanel<V1Deployment>(apiModel, this, mapper) {
          /**
           * The table offers the same action group that deployment descriptors add to their custom
           * actions.
           */
          override fun getActions(): ActionGroup {
            return createDeploymentActions()
          }
        }
      }
    }
  }
}
