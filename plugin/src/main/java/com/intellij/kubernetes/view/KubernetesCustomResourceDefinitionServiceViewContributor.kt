/*
 * Lists the instances of one custom resource type, defined by a CustomResourceDefinition (CRD), as
 * services in a cached-value-based panel, and attaches the CRD's own content to that panel. The
 * sealed base builds the panel, the actions, the double-click behaviour, equality and navigation.
 * The Cluster and Namespaced subclasses only choose the icons and the kind of descriptor created
 * for each resource. Both subclasses hand their specific mapper to the base and share the same CRD
 * mapper. Equality and hashing use only the CRD's metadata name and the API model.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.crd.KubernetesCustomResource
import com.intellij.kubernetes.api.crd.KubernetesCustomResourceList
import com.intellij.kubernetes.view.mappers.KubernetesCustomResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesNamespacedCustomResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanel
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelBase
import com.intellij.kubernetes.view.ui.KubernetesCustomResourceDefinitionContent
import com.intellij.kubernetes.view.ui.actions.createResourceActionsGroup
import com.intellij.kubernetes.view.ui.actions.KubernetesViewYAMLAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionList
import java.awt.event.MouseEvent
import java.util.Objects
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

/**
 * View contributor to be used for a CRD of a generic custom resource type (any type, other than built-in resources, i.e. namespaced or cluster resource).
 * Shows instances of custom resources in table view panel.
 */
sealed class KubernetesCustomResourceDefinitionServiceViewContributor(internal val customResourceDefinition: V1CustomResourceDefinition,
                                                                      apiModel: KubernetesApiModel,
                                                                      parentCoroutineScope: CoroutineScope,
                                                                      mapper: KubernetesResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>,
                                                                      internal val customResourceDefinitionMapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>)
  : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<KubernetesCustomResource, KubernetesCustomResourceList, KubernetesResourceServiceViewDescriptor<KubernetesCustomResource>>(apiModel, parentCoroutineScope, mapper) {

  /**
   * The panel is created first because its component is passed to the CRD content. The content
   * object itself is not kept. It also receives the CRD mapper and the toolbar actions of this
   * project's view descriptor.
   */
  override fun createContent(contributor: KubernetesCachedValueBasedServiceViewContributorBase<KubernetesCustomResource, KubernetesCustomResourceList, KubernetesResourceServiceViewDescriptor<KubernetesCustomResource>>): KubernetesCachedValueBasedPanelBase<KubernetesCustomResource, KubernetesCustomResourceList> =
    KubernetesCachedValueBasedPanel(contributor).also {
      KubernetesCustomResourceDefinitionContent(customResourceDefinition, apiModel, this, customResourceDefinitionMapper, it.component, getViewDescriptor(project).toolbarActions)
    }

  override fun createCustomActions(): DefaultActionGroup = createResourceActionsGroup()

  /**
   * A double-click performs the view-YAML action against the content component. This method always
   * returns true, whatever that action does.
   */
  override fun handleDoubleClick(event: MouseEvent): Boolean {
    KubernetesViewYAMLAction.perform(content.component, event)
    return true
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing runtime classes keeps a Cluster contributor from ever equalling a Namespaced one,
    // even when they have the same CRD name and model.
    if (other?.javaClass != javaClass) return false
    other as KubernetesCustomResourceDefinitionServiceViewContributor
    // Two contributors whose CRDs both lack a metadata name compare equal when their API models
    // are equal, because null == null holds.
    return (customResourceDefinition.metadata?.name == other.customResourceDefinition.metadata?.name) && (apiModel == other.apiModel)
  }

  /**
   * Hashes the same two values that equals compares, so equal contributors produce equal hashes.
   */
  override fun hashCode(): Int {
    return Objects.hash(customResourceDefinition.metadata?.name, apiModel)
  }

  /**
   * For kind "CustomResourceDefinition", the result is true only when the target name equals this
   * CRD's name, and only then is this contributor selected. For example, a CRD named "a" given the
   * target name "b" returns false and selects nothing. A null CRD name matches a null target name.
   * Every other kind goes to the base navigation.
   */
  override suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean {
    return if (navigationData.kind == "CustomResourceDefinition") {
      (customResourceDefinition.metadata?.name == navigationData.name)
        .also { navigationResult ->
          if (navigationResult) {
            selectKubernetesService(project, this)
          }
        }
    } else {
      super.performNavigate(navigationData)
    }
  }

  /**
   * Handles custom resources that have no namespace. It requires the non-namespaced
   * custom-resource mapper.
   */
  class Cluster(customResourceDefinition: V1CustomResourceDefinition,
                apiModel: KubernetesApiModel,
                parentCoroutineScope: CoroutineScope,
                mapper: KubernetesCustomResourceMapper,
                customResourceDefinitionMapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>)
    : KubernetesCustomResourceDefinitionServiceViewContributor(customResourceDefinition, apiModel, parentCoroutineScope, mapper, customResourceDefinitionMapper) {

    override fun getDescriptorIcon(): Icon = KubernetesIcons.CustomResourceDefinition
    override fun getDescriptorFailedIcon(): Icon = ClusterDescriptorFailedIcon
    /**
     * Each resource becomes a descriptor that shares this contributor's CRD, API model and mapper.
     * It receives this contributor's coroutine scope, not the parent scope.
     */
    override fun createService(resource: KubernetesCustomResource): KubernetesCustomResourceServiceViewDescriptor =
      KubernetesCustomResourceServiceViewDescriptor(customResourceDefinition, resource, apiModel, coroutineScope, mapper)
  }

  /**
   * Handles namespaced custom resources. It requires the namespaced custom-resource mapper, which
   * ends up inside each descriptor it creates.
   */
  class Namespaced(customResourceDefinition: V1CustomResourceDefinition,
                   apiModel: KubernetesApiModel,
                   parentCoroutineScope: CoroutineScope,
                   mapper: KubernetesNamespacedCustomResourceMapper,
                   customResourceDefinitionMapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>)
    : KubernetesCustomResourceDefinitionServiceViewContributor(customResourceDefinition, apiModel, parentCoroutineScope, mapper, customResourceDefinitionMapper) {

    override fun getDescriptorIcon(): Icon = NamespacedDescriptorIcon
    override fun getDescriptorFailedIcon(): Icon = NamespacedDescriptorFailedIcon

    override fun createService(resource: KubernetesCustomResource): KubernetesNamespacedCustomResourceServiceViewDescriptor =
      KubernetesNamespacedCustomResourceServiceViewDescriptor(customResourceDefinition, resource, apiModel, coroutineScope, mapper)

  }
}
