/*
 * Builds the table columns for persistent volumes for the PersistentVolume entity kind. Unlike the
 * claim mapper it has no namespace column, and it adds reclaim policy, bound claim and reason
 * columns, each read from the volume's spec or status.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle

import io.kubernetes.client.openapi.models.V1PersistentVolume
import io.kubernetes.client.openapi.models.V1PersistentVolumeList

internal object KubernetesPersistentVolumeMapper : KubernetesResourceMapper<V1PersistentVolume, V1PersistentVolumeList>(KubernetesEntity.PersistentVolume) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1PersistentVolume>> {
    // listOf keeps every entry in the given order. The claim column joins the bound claim
    // reference as namespace/name, so namespace "db" and name "data" show "db/data". With no
    // claimRef the cell is null.
    return listOf(
      addNameField(),
      addCapacityField { spec?.capacity },
      addAccessModesField { spec?.accessModes },
      ColumnDescriptor(KubernetesBundle.message("KubernetesPersistentVolumeMapper.reclaimPolicyField.name")) { spec?.persistentVolumeReclaimPolicy },
      addStatusField { status?.phase },
      ColumnDescriptor(KubernetesBundle.message("KubernetesPersistentVolumeMapper.claimField.name")) { spec?.claimRef?.let { ref -> "${ref.namespace}/${ref.name}" } },
      addStorageClassField { spec?.storageClassName },
      addReasonField { status?.reason },
      addAgeField()
    )
  }
}
