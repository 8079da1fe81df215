/*
 * Lists ConfigMaps through KubernetesConfigMapMapper in the find-usages panel. Each ConfigMap
 * becomes a contributor whose children are its data entries.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesConfigMapMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.openapi.models.V1ConfigMap
import io.kubernetes.client.openapi.models.V1ConfigMapList

class KubernetesConfigMapsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorBasedWithFindUsages<V1ConfigMap, V1ConfigMapList, KubernetesConfigMapServiceViewContributor>(apiModel, parentCoroutineScope, KubernetesConfigMapMapper) {

  /**
   * The child gets this list contributor's coroutineScope and shared mapper rather than its own.
   */
  override fun createService(resource: V1ConfigMap): KubernetesConfigMapServiceViewContributor {
    return KubernetesConfigMapServiceViewContributor(resource, apiModel, coroutineScope, mapper)
  }
}
