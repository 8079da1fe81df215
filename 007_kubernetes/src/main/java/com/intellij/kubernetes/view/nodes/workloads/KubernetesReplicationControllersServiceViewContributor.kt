/*
 * Shows replication controllers in the service view by giving the shared cached-value contributor
 * base its API model, parent coroutine scope and replication controller mapper. Each controller
 * becomes a resource descriptor, and the contributor supplies a normal icon and an error-marked
 * icon for failure.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.mappers.KubernetesReplicationControllerMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.ui.LayeredIcon.Companion.layeredIcon
import io.kubernetes.client.openapi.models.V1ReplicationController
import io.kubernetes.client.openapi.models.V1ReplicationControllerList
import kotlinx.coroutines.CoroutineScope
import javax.swing.Icon

class KubernetesReplicationControllersServiceViewContributor(
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1ReplicationController, V1ReplicationControllerList, KubernetesResourceServiceViewDescriptor<V1ReplicationController>>(
  apiModel,
  parentCoroutineScope,
  KubernetesReplicationControllerMapper
) {
  override fun getDescriptorIcon(): Icon = KubernetesIcons.ReplicaSets
  override fun getDescriptorFailedIcon(): Icon = ReplicationControllersFailed
  /**
   * Each descriptor reuses the contributor's apiModel, coroutineScope and mapper, and always gets
   * the plain ReplicaSets icon whatever the controller's state.
   */
  override fun createService(resource: V1ReplicationController): KubernetesResourceServiceViewDescriptor<V1ReplicationController> =
    KubernetesResourceServiceViewDescriptor(
      resource = resource,
      apiModel = apiModel,
      coroutineScope = coroutineScope,
      mapper = mapper,
      icon = KubernetesIcons.ReplicaSets
    )

  companion object {
    // Built once for the class and shared by every contributor instance.
    private val ReplicationControllersFailed = layeredIcon { arrayOf(KubernetesIcons.ReplicaSets, AllIcons.Nodes.ErrorMark) }
  }
}
