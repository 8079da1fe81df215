package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesClusterRoleMapper
import com.intellij.openapi.Disposable
import io.kubernetes.client.openapi.models.V1ClusterRole
import io.kubernetes.client.openapi.models.V1ClusterRoleList

/**
 * Cluster roles have no sub-entries, so each role becomes a plain resource descriptor.
 */
class KubernetesClusterRolesServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1ClusterRole, V1ClusterRoleList, KubernetesResourceServiceViewDescriptor<V1ClusterRole>>(apiModel, parentDisposable, KubernetesClusterRoleMapper) {

  /**
   * The descriptor is tied to the disposable that is passed in, so it goes away together with the
   * cached entry that made it.
   */
  override fun createService(resource: V1ClusterRole, disposable: Disposable): KubernetesResourceServiceViewDescriptor<V1ClusterRole> {
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, disposable, mapper)
  }
}
