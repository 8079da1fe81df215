/*
 * Adds a deployments group to the service view by configuring the generic cached-value
 * contributor. It reads the deployment list from the model and unpacks its items. Each
 * V1Deployment is wrapped in its own descriptor, and a deployments panel is built on request. The
 * descriptors and the panel share the project and all-namespaces flag captured here.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import com.intellij.kubernetes.view.ui.KubernetesDeploymentsPanel
import io.kubernetes.client.models.V1Deployment
import io.kubernetes.client.models.V1DeploymentList
import javax.swing.Icon

class KubernetesDeploymentsServiceViewContributor
(
  parentDisposable: Disposable,
  project: Project,
  isAllNamespaces: Boolean
)
  : KubernetesCachedValueBasedServiceViewContributor<V1Deployment, V1DeploymentList>
(
  KubernetesBundle.getText("KubernetesDeploymentsServiceViewContributor.descriptorName"),
  AllIcons.Nodes.Deploy,
  DeploymentsFailed,
  KubernetesBundle.getText("KubernetesDeploymentsServiceViewContributor.RefreshAction.description"),
  parentDisposable,
  project,
  { model -> model.deployments },
  { list -> list.items },
  { resource, disposable -> KubernetesDeploymentServiceViewDescriptor(resource, disposable, project, isAllNamespaces) },
  { parentDisposable -> KubernetesDeploymentsPanel(parentDisposable, project, isAllNamespaces) }
) {
  private companion object {
    /**
     * The Deploy icon with the error mark layered on top; it is the third base argument, next to
     * the plain Deploy icon.
     */
    private val DeploymentsFailed: Icon = LayeredIcon(AllIcons.Nodes.Deploy, AllIcons.Nodes.ErrorMark)
  }
}
