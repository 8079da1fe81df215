/*
 * Defines the workloads node, a virtual node whose children are one contributor for each workload
 * resource kind. Each child shares this node's API model. The node's label comes from the message
 * bundle and its icon from the Kubernetes icon set.
 */
package com.intellij.kubernetes.view

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.Disposable
import com.intellij.util.concurrency.SynchronizedClearableLazy
import kotlinx.coroutines.CoroutineScope

class KubernetesWorkloadsServiceViewContributor(
    apiModel: KubernetesApiModel,
    coroutineScope: CoroutineScope,
    parentDisposable: Disposable
) : KubernetesVirtualNodeServiceViewContributor(apiModel, parentDisposable) {

    /**
     * Built on first access, and each child gets this contributor as its second argument;
     * getServices returns the children in the order listed here.
     */
    override val services: SynchronizedClearableLazy<List<KubernetesCachedValueBasedServiceViewContributor<*, *, *>>> =
        SynchronizedClearableLazy {
            listOfNotNull(
                KubernetesPodsServiceViewContributor(apiModel, this),
                KubernetesDeploymentsServiceViewContributor(apiModel, this),
                KubernetesStatefulSetsServiceViewContributor(apiModel, this),
                KubernetesDaemonSetsServiceViewContributor(apiModel, this),
                KubernetesJobsServiceViewContributor(apiModel, this),
                KubernetesCronJobsServiceViewContributor(apiModel, this),
                KubernetesReplicaSetsServiceViewContributor(apiModel, this),
                KubernetesReplicationControllersServiceViewContributor(apiModel, this),
            )
        }

    /**
     * Only the display text and icon are set, while the second and fourth arguments stay null.
     */
    override val presentation: PresentationData = PresentationData(
        KubernetesBundle.message("KubernetesWorkloadsServiceViewContributor.descriptorName"),
        null,
        KubernetesIcons.Workloads,
        null
    )
}
