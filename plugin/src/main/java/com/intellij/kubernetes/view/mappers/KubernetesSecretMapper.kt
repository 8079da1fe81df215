/*
 * Defines the secret table columns: name, namespace, the secret's type string and age.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1Secret
import io.kubernetes.client.openapi.models.V1SecretList

object KubernetesSecretMapper : KubernetesNamespacedResourceMapper<V1Secret, V1SecretList>(KubernetesEntity.Secrets) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1Secret, *>> {
    // No lambda here reads the secret's data, so the table shows only metadata and type.
    return listOfNotNull(
        addNameField(),
        addNamespaceField(apiModel),
        addTypeField { it.type },
        addAgeField()
    )
  }

}
