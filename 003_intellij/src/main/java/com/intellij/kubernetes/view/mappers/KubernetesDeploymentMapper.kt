/*
 * Lists the table columns for Deployment resources in display order, with the same helpers as the
 * DaemonSet mapper; listOfNotNull drops null helper results.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1DeploymentList

object KubernetesDeploymentMapper : KubernetesNamespacedResourceMapper<V1Deployment, V1DeploymentList>(KubernetesEntity.Deployment) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1Deployment>> = listOfNotNull(
    addNameField(),
    addNamespaceField(apiModel),
    addLabelsField(),
    addReadyField({ it.status?.readyReplicas }, { it.status?.replicas }),
    addAgeField(),
    addImagesField { it.spec?.template }
  )

}
