/*
 * Lists persistent volumes in the service view through KubernetesPersistentVolumeMapper. The
 * KubernetesIcons.PersistentVolumes icon marks both the group node and each volume descriptor, and
 * the failed icon lays an error mark over that same icon.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesPersistentVolumeMapper
import kotlinx.coroutines.CoroutineScope
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.openapi.models.V1PersistentVolume
import io.kubernetes.client.openapi.models.V1PersistentVolumeList
import javax.swing.Icon

internal class KubernetesPersistentVolumesServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1PersistentVolume, V1PersistentVolumeList, KubernetesResourceServiceViewDescriptor<V1PersistentVolume>>(apiModel, parentCoroutineScope, KubernetesPersistentVolumeMapper) {

  override fun getDescriptorIcon(): Icon {
    return KubernetesIcons.PersistentVolumes
  }

  /**
   * Returns the same file-level layered icon instance on every call.
   */
  override fun getDescriptorFailedIcon(): Icon {
    return PersistentVolumesFailed
  }

  /**
   * The fixed icon argument gives every volume the same icon, whatever state the volume is in. The
   * descriptor shares the contributor's coroutineScope and mapper.
   */
  override fun createService(resource: V1PersistentVolume): KubernetesResourceServiceViewDescriptor<V1PersistentVolume> {
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, KubernetesIcons.PersistentVolumes)
  }
}

/**
 * The persistent volumes icon is the base layer and the error mark sits above it, matching the
 * icon that getDescriptorIcon returns.
 */
private val PersistentVolumesFailed = LayeredIcon.layeredIcon {
  arrayOf(KubernetesIcons.PersistentVolumes, AllIcons.Nodes.ErrorMark)
}
