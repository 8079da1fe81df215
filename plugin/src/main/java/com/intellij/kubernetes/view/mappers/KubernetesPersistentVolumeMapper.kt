/*
 * Defines how persistent volumes are shown as table rows. getColumnDescriptors builds a fixed list
 * of ColumnDescriptor values, each pairing a localized header with a lambda that reads one value
 * from the V1PersistentVolume spec or status. The reclaim policy and claim columns are built
 * inline, and the rest come from add…Field helpers.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1PersistentVolume
import io.kubernetes.client.openapi.models.V1PersistentVolumeList

object KubernetesPersistentVolumeMapper : KubernetesResourceMapper<V1PersistentVolume, V1PersistentVolumeList>(KubernetesEntity.PersistentVolume) {
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1PersistentVolume, *>> {
    val reclaimPolicy = KubernetesBundle.message("KubernetesPersistentVolumeMapper.reclaimPolicyField.name")
    val claimField = KubernetesBundle.message("KubernetesPersistentVolumeMapper.claimField.name")
    // Each lambda uses null-safe calls, so a missing spec, status or claimRef yields null rather
    // than throwing. A claimRef with namespace "db" and name "data" is shown as "db/data".
    return listOf(
        addNameField(),
        addCapacityField { spec?.capacity },
        addAccessModesField { spec?.accessModes },
        ColumnDescriptor<V1PersistentVolume, String>(reclaimPolicy, String::class) { spec?.persistentVolumeReclaimPolicy },
        addStatusField { status?.phase },
        ColumnDescriptor<V1PersistentVolume, String>(claimField, String::class) { spec?.claimRef?.let { "${it.namespace}/${it.name}" } },
        addStorageClassField { spec?.storageClassName },
        addReasonField { status?.reason },
        addAgeField()
    )
  }
}
