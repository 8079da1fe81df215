/*
 * Lists custom resource definitions as service-view nodes, using the cached-value contributor base
 * with the definition mapper. Each definition becomes a child contributor whose variant and
 * resource mapper depend on the definition's declared scope. Normal and failed states get distinct
 * icons, and the failed one overlays an error mark.
 */
package com.intellij.kubernetes.view.nodes.crd

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.mappers.KubernetesCustomResourceDefinitionMapper
import com.intellij.kubernetes.view.mappers.KubernetesCustomResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesNamespacedCustomResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorBased
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionList
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

internal class KubernetesCustomResourceDefinitionsServiceViewContributor(
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorBased<V1CustomResourceDefinition, V1CustomResourceDefinitionList, KubernetesCustomResourceDefinitionServiceViewContributor>(
  apiModel,
  parentCoroutineScope,
  KubernetesCustomResourceDefinitionMapper
) {

  override fun getDescriptorIcon(): Icon {
    return KubernetesIcons.CustomResources
  }

  override fun getDescriptorFailedIcon(): Icon {
    return customResourcesFailed
  }

  companion object {
    /**
     * The error mark is layered over the custom resources icon, and the icon is kept in the
     * companion so every instance shares one.
     */
    private val customResourcesFailed = LayeredIcon.layeredIcon {
      arrayOf(KubernetesIcons.CustomResources, AllIcons.Nodes.ErrorMark)
    }
  }

  /**
   * Scope is matched by exact, case-sensitive comparison. "Namespaced" gives the Namespaced
   * variant with a namespaced mapper, and every other value, including "Cluster", gives the
   * Cluster variant.
   */
  override fun createService(resource: V1CustomResourceDefinition): KubernetesCustomResourceDefinitionServiceViewContributor {
    val scope: String = resource.spec.scope
    return if(scope == "Namespaced"){
      KubernetesCustomResourceDefinitionServiceViewContributor.Namespaced(
        resource,
        apiModel,
        coroutineScope,
        KubernetesNamespacedCustomResourceMapper.create(apiModel, resource),
        mapper)
    }else{
      // For scope "Cluster" the mapper is created without a scope argument. Any other value, for
      // example "Foo", is passed through as the third argument and still yields a Cluster node.
      KubernetesCustomResourceDefinitionServiceViewContributor.Cluster(
        resource,
        apiModel,
        coroutineScope,
        if(scope == "Cluster") KubernetesCustomResourceMapper.create(apiModel, resource)
        else KubernetesCustomResourceMapper.create(apiModel, resource, scope),
        mapper)
    }
  }
}
