/*
 * Supplies the daemon sets group of the services view. The base contributor, given the daemon set
 * mapper, fetches and caches the list, while this class supplies the group icon and wraps each
 * daemon set in a descriptor node. Each node adds to the generic resource data a container loader
 * bound to that daemon set and the API model, so actions can read both from the data context.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.logs.actions.KUBERNETES_SERVICE_CONTAINERS_LOADER
import com.intellij.kubernetes.view.mappers.KubernetesDaemonSetMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1DaemonSetList
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

class KubernetesDaemonSetsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1DaemonSet, V1DaemonSetList, KubernetesResourceServiceViewDescriptor<V1DaemonSet>>(
  apiModel,
  parentCoroutineScope,
  KubernetesDaemonSetMapper
) {
  /**
   * Only the normal icon is overridden here; the failed icon stays as the base class defines it.
   */
  override val descriptorIcon: Icon
    get() = KubernetesIcons.DaemonSet

  /**
   * An anonymous subclass lets the node add its own data keys; the same daemon set object goes to
   * both the descriptor and the loader.
   */
  override fun createService(resource: V1DaemonSet): KubernetesResourceServiceViewDescriptor<V1DaemonSet> =
    object : KubernetesResourceServiceViewDescriptor<V1DaemonSet>(
      resource,
      apiModel,
      coroutineScope,
      mapper,
      KubernetesIcons.DaemonSet
    ), UiDataProvider {
      override fun uiDataSnapshot(sink: DataSink) {
        // The base snapshot runs first, so its entries are published together with the two added
        // here.
        super.uiDataSnapshot(sink)
        // The loader is bound to this node's daemon set, so container lookups from actions start
        // from that set.
        sink.set(KUBERNETES_SERVICE_CONTAINERS_LOADER, DaemonSetObjectContainersLoader(apiModel, resource))
        sink.set(KUBERNETES_API_MODEL, apiModel)
      }
    }
}
