/*
 * Supplies the service-view group for persistent volume claims: the base class gets the API model,
 * the parent coroutine scope and the claim mapper. This subclass only picks the group icon and
 * turns each fetched V1PersistentVolumeClaim into a row descriptor. No failed-state icon is
 * overridden here, so the base class's behaviour for that state is kept.
 */
package com.intellij.kubernetes.view.nodes.storage

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesPersistentVolumeClaimMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaim
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimList
import kotlinx.coroutines.CoroutineScope
import javax.swing.Icon

class KubernetesPersistentVolumeClaimsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1PersistentVolumeClaim, V1PersistentVolumeClaimList, KubernetesResourceServiceViewDescriptor<V1PersistentVolumeClaim>>(
  apiModel,
  parentCoroutineScope,
  KubernetesPersistentVolumeClaimMapper
) {
  override fun getDescriptorIcon(): Icon {
    return KubernetesIcons.PersistentVolumeClaim
  }

  /**
   * Each claim gets its own descriptor sharing this contributor's coroutineScope and mapper. The
   * row icon is the same one used for the group.
   */
  override fun createService(resource: V1PersistentVolumeClaim): KubernetesResourceServiceViewDescriptor<V1PersistentVolumeClaim> {
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, KubernetesIcons.PersistentVolumeClaim)
  }
}
