/*
 * Defines columns for storage classes, which extend the plain resource mapper rather than the
 * namespaced one, so no namespace column is added. Provisioner and parameters come straight from
 * the V1StorageClass fields.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1StorageClass
import io.kubernetes.client.openapi.models.V1StorageClassList

object KubernetesStorageClassMapper : KubernetesResourceMapper<V1StorageClass, V1StorageClassList>(KubernetesEntity.StorageClass) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1StorageClass, *>> {
    val provisionerName = KubernetesBundle.message("KubernetesStorageClassMapper.provisionerField.name")
    val parametersName = KubernetesBundle.message("KubernetesStorageClassMapper.parametersField.name")

    // Uses listOf, so unlike the other mappers no null descriptor is filtered out of this list.
    return listOf(
      addNameField(),
      addLabelsField(),
      ColumnDescriptor.simple(provisionerName) { provisioner },
      addMultilineField(parametersName) { parameters?.getIterable() },
      addAgeField()
    )
  }

}
