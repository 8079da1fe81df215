/*
 * Builds the table columns for persistent volume claims for the PersistentVolumeClaim entity kind.
 * Each column pairs a header with a function that reads a value from the claim's status or spec.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle

import io.kubernetes.client.openapi.models.V1PersistentVolumeClaim
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimList

internal object KubernetesPersistentVolumeClaimMapper : KubernetesNamespacedResourceMapper<V1PersistentVolumeClaim, V1PersistentVolumeClaimList>(KubernetesEntity.PersistentVolumeClaim) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1PersistentVolumeClaim>> {
    // Columns appear in this order, and listOfNotNull drops any entry that is null. A claim
    // missing its status or spec gives a null cell through the safe calls instead of failing.
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addStatusField { status?.phase },
      ColumnDescriptor(KubernetesBundle.message("KubernetesPersistentVolumeClaimMapper.volumeField.name")) { spec?.volumeName },
      addCapacityField { status?.capacity },
      addAccessModesField { spec?.accessModes },
      addStorageClassField { spec?.storageClassName },
      addAgeField()
    )
  }
}
