/*
 * Defines the table columns for Kubernetes secrets: name, namespace, the secret's type string and
 * age, in that order, all built through helpers from the namespaced mapper base.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1Secret
import io.kubernetes.client.openapi.models.V1SecretList

object KubernetesSecretMapper : KubernetesNamespacedResourceMapper<V1Secret, V1SecretList>(KubernetesEntity.Secrets) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1Secret>> {
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addTypeField { it.type },
      addAgeField()
    )
  }

}
