/*
 * Supplies the pod node of the service view by plugging the pod mapper and icon into the
 * cached-value contributor base. The base receives the API model and parent coroutine scope. This
 * class turns each V1Pod into a pod descriptor and builds the table panel for the pod list.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.ui.KubernetesResourcesTablePanel
import com.intellij.kubernetes.view.ui.KubernetesTablePanelController
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodList
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

internal class KubernetesPodsServiceViewContributor(
    apiModel: KubernetesApiModel,
    parentCoroutineScope: CoroutineScope
) :
    KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Pod, V1PodList, KubernetesPodServiceViewContributorDescriptor>(
        apiModel,
        parentCoroutineScope,
        KubernetesPodMapper
    ) {
    override fun getDescriptorIcon(): Icon = KubernetesIcons.Pod

    /**
     * Each pod gets its own descriptor, and every descriptor shares this contributor's apiModel,
     * coroutineScope and mapper.
     */
    override fun createService(resource: V1Pod): KubernetesPodServiceViewContributorDescriptor =
        KubernetesPodServiceViewContributorDescriptor(resource, apiModel, coroutineScope, mapper)

    /**
     * The panel is built from the mapper's entity resource and the controller's table. The empty
     * object body adds no behaviour of its own.
     */
    override fun createTablePanel(controller: KubernetesTablePanelController<V1Pod>): KubernetesResourcesTablePanel =
        object : KubernetesResourcesTablePanel(mapper.entity.resource, controller.table) {}
}
