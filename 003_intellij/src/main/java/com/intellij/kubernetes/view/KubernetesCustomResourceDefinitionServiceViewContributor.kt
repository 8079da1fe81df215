/*
 * Shows the instances of one custom resource definition as a service view node, in a
 * cluster-scoped or a namespaced form. The sealed base supplies the content panel, actions,
 * double-click handling, identity and navigation. The two subclasses differ only in the mapper
 * type they accept, their icons and the descriptor type they create for each resource.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesCustomResource
import com.intellij.kubernetes.api.KubernetesCustomResourceList
import com.intellij.kubernetes.view.mappers.KubernetesCustomResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesNamespacedCustomResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesCustomResourceDefinitionContent
import com.intellij.kubernetes.view.ui.actions.KubernetesViewYAMLAction
import com.intellij.kubernetes.view.ui.actions.createResourceActionsGroup
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionList
import java.awt.event.MouseEvent
import java.util.Objects
import javax.swing.Icon
import javax.swing.JComponent

sealed class KubernetesCustomResourceDefinitionServiceViewContributor(
  internal val customResourceDefinition: V1CustomResourceDefinition,
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>,
  internal val customResourceDefinitionMapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<KubernetesCustomResource, KubernetesCustomResourceList, KubernetesResourceServiceViewDescriptor<KubernetesCustomResource>>(apiModel, parentDisposable, mapper) {

  /**
   * Builds the panel from both the definition mapper and the resource mapper. It forwards the
   * first-access callback and reuses the toolbar actions of this contributor's view descriptor.
   */
  override fun createContent(disposable: Disposable, onCachedValueFirstAccess: () -> Unit): JComponent =
    KubernetesCustomResourceDefinitionContent(
      customResourceDefinition,
      apiModel,
      disposable,
      customResourceDefinitionMapper,
      mapper,
      onCachedValueFirstAccess,
      getViewDescriptor(project).toolbarActions
    ).component

  override fun createCustomActions(): DefaultActionGroup = createResourceActionsGroup()

  /**
   * Opens the YAML view and returns true only when a content component exists; otherwise it
   * returns false.
   */
  override fun handleDoubleClick(event: MouseEvent): Boolean =
    contentComponent
      ?.let { KubernetesViewYAMLAction.perform(it, event); true }
      ?: false

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing runtime classes keeps a Cluster contributor and a Namespaced contributor unequal,
    // even for the same definition name.
    if (javaClass != other?.javaClass) return false
    other as KubernetesCustomResourceDefinitionServiceViewContributor
    // Identity is the definition name plus the API model. Two contributors built for a definition
    // named x on the same model are equal, and two definitions with no metadata name both yield
    // null and are also equal.
    if ((customResourceDefinition.metadata?.name != other.customResourceDefinition.metadata?.name) ||
        (apiModel != other.apiModel)
    ) return false
    return true
  }

  /**
   * Hashes the same two values that equals compares, so equal contributors share a hash.
   */
  override fun hashCode(): Int {
    return Objects.hash(
      customResourceDefinition.metadata?.name,
      apiModel
    )
  }

  /**
   * Handles definition-kind requests itself: it selects this node and returns true only on a name
   * match, and returns false rather than null otherwise, so such a request never reaches the base
   * lookup. Every other kind is passed to the base implementation.
   */
  override suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean? =
    if (navigationData.kind == "CustomResourceDefinition") {
      val found = customResourceDefinition.metadata?.name == navigationData.name
      if (found) {
        selectKubernetesService(project, this)
      }
      found
    }
    else super.performNavigate(navigationData)

  class Cluster(
    customResourceDefinition: V1CustomResourceDefinition,
    apiModel: KubernetesApiModel,
    parentDisposable: Disposable,
    mapper: KubernetesCustomResourceMapper,
    customResourceDefinitionMapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>
  ) : KubernetesCustomResourceDefinitionServiceViewContributor(customResourceDefinition, apiModel, parentDisposable, mapper, customResourceDefinitionMapper) {

    override fun getDescriptorIcon(): Icon = KubernetesIcons.CustomResourceDefinition

    override fun getDescriptorFailedIcon(): Icon = ClusterDescriptorFailedIcon

    override fun createService(resource: KubernetesCustomResource, disposable: Disposable): KubernetesCustomResourceServiceViewDescriptor {
      return KubernetesCustomResourceServiceViewDescriptor(customResourceDefinition, resource, apiModel, disposable, mapper)
    }
  }

  class Namespaced(
    customResourceDefinition: V1CustomResourceDefinition,
    apiModel: KubernetesApiModel,
    parentDisposable: Disposable,
    mapper: KubernetesNamespacedCustomResourceMapper,
    customResourceDefinitionMapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>
  ) : KubernetesCustomResourceDefinitionServiceViewContributor(customResourceDefinition, apiModel, parentDisposable, mapper, customResourceDefinitionMapper) {

    override fun getDescriptorIcon(): Icon = NamespacedDescriptorIcon

    override fun getDescriptorFailedIcon(): Icon = NamespacedDescriptorFailedIcon

    override fun createService(resource: KubernetesCustomResource, disposable: Disposable): KubernetesNamespacedCustomResourceServiceViewDescriptor {
      return KubernetesNamespacedCustomResourceServiceViewDescriptor(customResourceDefinition, resource, apiModel, disposable, mapper)
    }
  }
}
