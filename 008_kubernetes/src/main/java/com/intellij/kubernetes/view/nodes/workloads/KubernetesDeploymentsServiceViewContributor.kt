/*
 * Feeds the Deployments group of the services view. The cached-value base class turns a
 * `V1DeploymentList` into items, and `KubernetesDeploymentMapper` describes them. This subclass
 * decides three things: the group icon, how each `V1Deployment` becomes a
 * `KubernetesDeploymentServiceViewDescriptor`, and which table panel lists them.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesDeploymentMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.ui.KubernetesResourcesTablePanel
import com.intellij.kubernetes.view.ui.KubernetesTablePanelController
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1DeploymentList
import kotlinx.coroutines.CoroutineScope
import javax.swing.Icon

/**
 * Creates a descriptor for each deployment resource.
 */
class KubernetesDeploymentsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Deployment, V1DeploymentList, KubernetesDeploymentServiceViewDescriptor>(
  apiModel = apiModel,
  parentCoroutineScope = parentCoroutineScope,
  mapper = KubernetesDeploymentMapper
) {

  override val descriptorIcon: Icon
    get() = KubernetesIcons.Deployment

  /**
   * Each descriptor gets the contributor's own `coroutineScope` as its parent, not the scope
   * passed to this constructor. The same `mapper` is also reused, so every child node formats its
   * resource the same way as the group.
   */
  override fun createService(resource: V1Deployment): KubernetesDeploymentServiceViewDescriptor =
    KubernetesDeploymentServiceViewDescriptor(
      resource = resource,
      apiModel = apiModel,
      parentCoroutineScope = coroutineScope,
      mapper = mapper
    )

  /**
   * The panel is labelled with the resource taken from the mapper's entity and shows the
   * controller's table. It is an anonymous subclass that adds no overrides.
   */
  override fun createTablePanel(controller: KubernetesTablePanelController<V1Deployment>): KubernetesResourcesTablePanel {
    val resource = mapper.entity.resource
    val table = controller.table
    return object : KubernetesResourcesTablePanel(resource, table) {}
  }
}
