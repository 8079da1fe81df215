/*
 * Groups the Services and Ingresses contributors under a virtual "network" node. The child
 * contributors are built lazily, on the first access to services. They share this node's apiModel
 * and coroutineScope. Each child is registered as a disposable child of this node.
 */
package com.intellij.kubernetes.view

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.SynchronizedClearableLazy

import kotlinx.coroutines.CoroutineScope

internal class KubernetesNetworkServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesVirtualNodeServiceViewContributor("network", apiModel, parentCoroutineScope) {
  override val presentation = PresentationData(KubernetesBundle.message("KubernetesNetworkServiceViewContributor.descriptorName"),
                                               null,
                                               KubernetesIcons.Network, null)

  /**
   * The list is built once under synchronization. If it is cleared, the next access creates and
   * registers new child contributors.
   */
  override val services: SynchronizedClearableLazy<List<KubernetesCachedValueBasedServiceViewContributorDescriptorBased<*, *, *>>> =
    SynchronizedClearableLazy {
      listOf(
        KubernetesServicesServiceViewContributor(apiModel, coroutineScope),
        KubernetesIngressesServiceViewContributor(apiModel, coroutineScope)
      ).onEach {
        // Registering with Disposer ties each child's lifetime to this contributor, so disposing
        // the network node disposes both children.
        Disposer.register(this, it)
      }
    }
}
