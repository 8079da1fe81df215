/*
 * Turns each V1CustomResourceDefinition in the cached list into its own nested contributor,
 * choosing a namespaced or cluster variant from the definition's declared scope. The chosen
 * variant gets a mapper built for that definition. It also receives the shared api model, the
 * contributor's coroutine scope and the definition-list mapper.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesCustomResourceDefinitionMapper
import com.intellij.kubernetes.view.mappers.KubernetesCustomResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesNamespacedCustomResourceMapper
import kotlinx.coroutines.CoroutineScope

import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionList

import javax.swing.Icon

class KubernetesCustomResourceDefinitionsServiceViewContributor(apiModel: KubernetesApiModel, parentCoroutineScope: CoroutineScope) :
  KubernetesCachedValueBasedServiceViewContributorBased<V1CustomResourceDefinition, V1CustomResourceDefinitionList, KubernetesCustomResourceDefinitionServiceViewContributor>(
    apiModel,
    parentCoroutineScope,
    KubernetesCustomResourceDefinitionMapper
  ) {

  override fun getDescriptorIcon(): Icon = KubernetesIcons.CustomResources

  override fun getDescriptorFailedIcon(): Icon = CustomResourcesFailed

  override fun createService(resource: V1CustomResourceDefinition): KubernetesCustomResourceDefinitionServiceViewContributor {
    // The scope is read once, so the same value picks the branch and, in the fallback, is handed
    // to the mapper.
    val scope = resource.spec.scope
    // The match on the scope string is case-sensitive. "Namespaced" builds the Namespaced variant
    // and "Cluster" builds the Cluster variant. "namespaced", null or any other unlisted value
    // falls to the else branch, which also builds a Cluster variant but passes that raw scope
    // value to the mapper.
    return when (scope) {
      "Namespaced" ->
        KubernetesCustomResourceDefinitionServiceViewContributor.Namespaced(
          resource,
          apiModel,
          coroutineScope,
          KubernetesNamespacedCustomResourceMapper.create(apiModel, resource),
          mapper)
      "Cluster" ->
        KubernetesCustomResourceDefinitionServiceViewContributor.Cluster(
          resource,
          apiModel,
          coroutineScope,
          KubernetesCustomResourceMapper.create(apiModel, resource),
          mapper)
      else ->
        KubernetesCustomResourceDefinitionServiceViewContributor.Cluster(
          resource,
          apiModel,
          coroutineScope,
          KubernetesCustomResourceMapper.create(apiModel, resource, scope),
          mapper)
    }
  }
}
