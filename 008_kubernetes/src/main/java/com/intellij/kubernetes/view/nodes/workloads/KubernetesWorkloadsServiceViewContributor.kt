/*
 * Defines a virtual "workloads" node in the services view whose children are eight contributors,
 * one each for pods, deployments, stateful sets, daemon sets, jobs, cron jobs, replica sets and
 * replication controllers. The node's label and icon come from presentation. services builds the
 * child list only when first read, and SynchronizedClearableLazy makes concurrent first reads
 * share one list. Every child gets the same API model and is registered with Disposer under this
 * node.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptorBase
import com.intellij.kubernetes.view.nodes.KubernetesVirtualNodeServiceViewContributorOfKubernetesCachedValueBasedServiceViewContributors
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.SynchronizedClearableLazy
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope

/**
 * "workloads" is the fixed key handed to the base class, and the API model and parent scope are
 * passed through unchanged.
 */
class KubernetesWorkloadsServiceViewContributor(apiModel: KubernetesApiModel, parentCoroutineScope: CoroutineScope) :
    KubernetesVirtualNodeServiceViewContributorOfKubernetesCachedValueBasedServiceViewContributors(
        "workloads",
        apiModel,
        parentCoroutineScope
    ) {
    /**
     * Only the localized name and the Workloads icon are set; the other two PresentationData
     * arguments are left null.
     */
    override val presentation: PresentationData = PresentationData(
        KubernetesBundle.message("KubernetesWorkloadsServiceViewContributor.descriptorName"),
        null,
        KubernetesIcons.Workloads,
        null
    )

    // Child contributors are created lazily and disposed together with this node
    override val services: SynchronizedClearableLazy<List<KubernetesCachedValueBasedServiceViewContributorDescriptorBased<out KubernetesObject, out KubernetesListObject, out KubernetesResourceServiceViewDescriptorBase<out KubernetesObject, KubernetesResourceContent<*>>>>> =
        SynchronizedClearableLazy {
            // Children receive this node's coroutineScope rather than parentCoroutineScope
            // directly. Registration runs once per list build, so if the lazy value is cleared and
            // rebuilt, a fresh set of eight children is created and registered.
            listOf(
                KubernetesPodsServiceViewContributor(apiModel, coroutineScope),
                KubernetesDeploymentsServiceViewContributor(apiModel, coroutineScope),
                KubernetesStatefulSetsServiceViewContributor(apiModel, coroutineScope),
                KubernetesDaemonSetsServiceViewContributor(apiModel, coroutineScope),
                KubernetesJobsServiceViewContributor(apiModel, coroutineScope),
                KubernetesCronJobsServiceViewContributor(apiModel, coroutineScope),
                KubernetesReplicaSetsServiceViewContributor(apiModel, coroutineScope),
                KubernetesReplicationControllersServiceViewContributor(apiModel, coroutineScope)
            ).onEach { Disposer.register(this, it) }
        }
}
