/*
 * Builds the workloads node of a Kubernetes service view: a node with only a title and an icon,
 * whose children are eight contributors, one per workload resource kind. The children are created
 * on first access to the services list. Each child gets the same API model and the coroutineScope
 * inherited from the base class, and is registered with Disposer under this contributor so that
 * disposing the node also disposes them.
 */
package com.intellij.kubernetes.view

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.SynchronizedClearableLazy
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope

/**
 * Passes the fixed id "workloads" to the base class. SynchronizedClearableLazy builds the child
 * list once under a lock; if it is cleared, the next access builds new children and registers them
 * again.
 */
internal class KubernetesWorkloadsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesVirtualNodeServiceViewContributor("workloads", apiModel, parentCoroutineScope) {

  /**
   * The node has a title and an icon only, with no location or tooltip text.
   */
  override val presentation: PresentationData =
    @Suppress("DialogTitleCapitalization")
    PresentationData(KubernetesBundle.message("KubernetesWorkloadsServiceViewContributor.descriptorName"), null, KubernetesIcons.Workloads, null)

  // Child contributors are disposed together with this one
  override val services: SynchronizedClearableLazy<List<KubernetesCachedValueBasedServiceViewContributorDescriptorBased<out KubernetesObject, out KubernetesListObject, out KubernetesResourceServiceViewDescriptorBase<out KubernetesObject, out KubernetesResourceContent<*>>>>> =
    SynchronizedClearableLazy {
      // The order of this list sets the order of the child nodes under workloads.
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
