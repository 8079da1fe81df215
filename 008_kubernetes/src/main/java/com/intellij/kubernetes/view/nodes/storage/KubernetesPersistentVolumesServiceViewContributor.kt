/*
 * Supplies the service-view group for persistent volumes, on the same cached-value base as the
 * claims and storage-class groups, with the volume mapper plugged in. The group shows a plural
 * icon and has a separate icon for the failed state, while each volume row shows a singular icon.
 */
package com.intellij.kubernetes.view.nodes.storage

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesPersistentVolumeMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import io.kubernetes.client.openapi.models.V1PersistentVolume
import io.kubernetes.client.openapi.models.V1PersistentVolumeList
import kotlinx.coroutines.CoroutineScope
import javax.swing.Icon

class KubernetesPersistentVolumesServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1PersistentVolume, V1PersistentVolumeList, KubernetesResourceServiceViewDescriptor<V1PersistentVolume>>(
  apiModel,
  parentCoroutineScope,
  KubernetesPersistentVolumeMapper
) {
  override fun getDescriptorIcon(): Icon {
    return KubernetesIcons.PersistentVolumes
  }

  override fun getDescriptorFailedIcon(): Icon = PersistentVolumesFailed

  /**
   * Called once per fetched V1PersistentVolume; the row icon is PersistentVolume, not the
   * PersistentVolumes icon that getDescriptorIcon uses for the group, so the two must be kept
   * apart when icons change.
   */
  override fun createService(resource: V1PersistentVolume): KubernetesResourceServiceViewDescriptor<V1PersistentVolume> {
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, KubernetesIcons.PersistentVolume)
  }
}
