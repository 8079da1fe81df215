/*
 * Lists persistent volume claims in the service view through
 * KubernetesPersistentVolumeClaimMapper. The persistence entity icon marks both the group node and
 * each claim descriptor, and the failed icon lays an error mark over that same icon.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesPersistentVolumeClaimMapper
import kotlinx.coroutines.CoroutineScope
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaim
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimList
import javax.swing.Icon

internal class KubernetesPersistentVolumeClaimsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1PersistentVolumeClaim, V1PersistentVolumeClaimList, KubernetesResourceServiceViewDescriptor<V1PersistentVolumeClaim>>(apiModel, parentCoroutineScope, KubernetesPersistentVolumeClaimMapper) {

  override fun getDescriptorIcon(): Icon {
    return AllIcons.Javaee.PersistenceEntity
  }

  /**
   * Returns the same file-level layered icon instance on every call.
   */
  override fun getDescriptorFailedIcon(): Icon {
    return PersistentVolumeClaimsFailed
  }

  /**
   * The fixed icon argument gives every claim the same icon, whatever state the claim is in. The
   * descriptor shares the contributor's coroutineScope and mapper.
   */
  override fun createService(resource: V1PersistentVolumeClaim): KubernetesResourceServiceViewDescriptor<V1PersistentVolumeClaim> {
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, AllIcons.Javaee.PersistenceEntity)
  }
}

/**
 * The persistence entity icon is the base layer and the error mark sits above it, matching the
 * icon that getDescriptorIcon returns.
 */
private val PersistentVolumeClaimsFailed = LayeredIcon.layeredIcon {
  arrayOf(AllIcons.Javaee.PersistenceEntity, AllIcons.Nodes.ErrorMark)
}
