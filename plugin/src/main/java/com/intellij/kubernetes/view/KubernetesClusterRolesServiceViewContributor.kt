package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesClusterRoleMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.openapi.models.V1ClusterRole
import io.kubernetes.client.openapi.models.V1ClusterRoleList

/**
 * Cluster roles have no sub-entries, so each role becomes a plain resource descriptor.
 */
class KubernetesClusterRolesServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1ClusterRole, V1ClusterRoleList, KubernetesResourceServiceViewDescriptor<V1ClusterRole>>(apiModel, parentCoroutineScope, KubernetesClusterRoleMapper) {

  /**
   * The descriptor runs in a child of this contributor's coroutine scope, so it goes away with the
   * contributor or on its own dispose.
   */
  override fun createService(resource: V1ClusterRole): KubernetesResourceServiceViewDescriptor<V1ClusterRole> {
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper)
  }
}
