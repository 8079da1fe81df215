/*
 * Defines the table columns shown for persistent volume claims. They are name, namespace, phase,
 * bound volume, capacity, access modes, storage class and age, read from each claim's status and
 * spec.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaim
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimList

object KubernetesPersistentVolumeClaimMapper
  : KubernetesNamespacedResourceMapper<V1PersistentVolumeClaim, V1PersistentVolumeClaimList>(KubernetesEntity.PersistentVolumeClaim) {

  // listOfNotNull drops the namespace column when addNamespaceField returns null, so the column
  // count depends on whether the model shows all namespaces.
  override fun getColumnDescriptors(apiModel: KubernetesApiModel) =
    listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addStatusField { status?.phase },
      ColumnDescriptor.simple<V1PersistentVolumeClaim, String>(
        KubernetesBundle.message("KubernetesPersistentVolumeClaimMapper.volumeField.name")
      ) { spec?.volumeName },
      addCapacityField { status?.capacity },
      addAccessModesField { spec?.accessModes },
      addStorageClassField { spec?.storageClassName },
      addAgeField()
    )
}
