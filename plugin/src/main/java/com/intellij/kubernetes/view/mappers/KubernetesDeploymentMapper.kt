/*
 * Builds the deployment table columns from the base mapper's helpers: name, namespace, labels, a
 * ready count, age and the images of the pod template.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1DeploymentList

/**
 * A singleton bound to KubernetesEntity.Deployment through the namespaced base class constructor.
 */
object KubernetesDeploymentMapper :
  KubernetesNamespacedResourceMapper<V1Deployment, V1DeploymentList>(KubernetesEntity.Deployment) {

  /**
   * listOfNotNull drops any column helper that returns null, so the column set can vary with
   * apiModel.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1Deployment, *>> {
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      addReadyField(
        { deployment ->
          val status = deployment.status
          // The ready side reads readyReplicas and the total reads status.replicas, so both depend
          // on status. With status null, both lambdas return null.
          val currentReady = status?.readyReplicas
          currentReady
        },
        { deployment -> deployment.status?.replicas }
      ),
      addAgeField(),
      addImagesField({ daemonSet -> daemonSet.spec?.template })
    )
  }
}
