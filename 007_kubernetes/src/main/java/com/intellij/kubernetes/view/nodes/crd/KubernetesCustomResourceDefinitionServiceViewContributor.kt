/*
 * Builds a service-view node for one custom resource definition; its child descriptors are that
 * definition's custom resources, loaded through the cached-value-based base contributor with the
 * given mapper. The sealed base keeps the definition and a second mapper for the definition
 * itself. When the table panel is ready, it attaches definition content that uses the view's
 * toolbar actions. The cluster and namespaced subclasses differ in their icons and in the
 * descriptor type they create for each resource. Only the namespaced one also exposes the
 * definition to actions through its view descriptor.
 */
package com.intellij.kubernetes.view.nodes.crd

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.crd.KubernetesCustomResource
import com.intellij.kubernetes.api.crd.KubernetesCustomResourceList
import com.intellij.kubernetes.view.mappers.KubernetesCustomResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesNamespacedCustomResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.kubernetes.view.nodes.selectKubernetesService
import com.intellij.kubernetes.view.ui.KubernetesCustomResourceDefinitionContent
import com.intellij.kubernetes.view.ui.KubernetesTablePanelController
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_RESOURCES
import com.intellij.kubernetes.view.ui.actions.KubernetesViewYAMLAction
import com.intellij.kubernetes.view.ui.actions.SelectedKubernetesResource
import com.intellij.kubernetes.view.ui.actions.createResourceActionsGroup
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionList
import kotlinx.coroutines.CoroutineScope
import java.awt.event.MouseEvent
import java.util.Objects
import javax.swing.Icon

sealed class KubernetesCustomResourceDefinitionServiceViewContributor(
  val customResourceDefinition: V1CustomResourceDefinition,
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>,
  val customResourceDefinitionMapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<KubernetesCustomResource, KubernetesCustomResourceList, KubernetesResourceServiceViewDescriptor<KubernetesCustomResource>>(apiModel, parentCoroutineScope, mapper) {

  companion object {
    /**
     * Error mark laid over the plain definition icon, shown when a cluster-scoped definition fails
     * to load.
     */
    private val ClusterDescriptorFailedIcon: LayeredIcon = LayeredIcon.layeredIcon {
      arrayOf(KubernetesIcons.CustomResourceDefinition, AllIcons.Nodes.ErrorMark)
    }
    /**
     * Namespaced mark laid over the definition icon, so namespaced definitions can be told apart
     * in the tree.
     */
    private val NamespacedDescriptorIcon: LayeredIcon = LayeredIcon.layeredIcon {
      arrayOf(KubernetesIcons.CustomResourceDefinition, KubernetesIcons.NamespacedMark)
    }
    /**
     * Reuses the already layered namespaced icon as the base, so the failed namespaced icon stacks
     * the definition icon, the namespaced mark and the error mark.
     */
    private val NamespacedDescriptorFailedIcon: LayeredIcon = LayeredIcon.layeredIcon {
      arrayOf(NamespacedDescriptorIcon, AllIcons.Nodes.ErrorMark)
    }
  }

  override fun onContentReady(content: KubernetesTablePanelController<KubernetesCustomResource>) {
    // Runs only once the table panel exists, because the definition content is built on top of
    // content.component.
    KubernetesCustomResourceDefinitionContent(customResourceDefinition, apiModel, this, customResourceDefinitionMapper, content.component, getViewDescriptor(project).toolbarActions)
  }

  override fun createCustomActions(): ActionGroup = createResourceActionsGroup()

  /**
   * Returns true even though the YAML action decides what to open, so the double click always
   * counts as handled here.
   */
  override fun handleDoubleClick(event: MouseEvent): Boolean {
    KubernetesViewYAMLAction.perform(content.component, event)
    return true
  }

  /**
   * Identity is the definition's metadata name plus the API model, not the definition object; two
   * contributors built from separate copies of the same definition compare equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // The exact class check keeps a Cluster and a Namespaced contributor with the same name and
    // model from being equal.
    if (javaClass != other?.javaClass) return false
    val that = other as KubernetesCustomResourceDefinitionServiceViewContributor
    // If both names are null and the models match, the contributors are still equal.
    if (customResourceDefinition.metadata?.name == that.customResourceDefinition.metadata?.name &&
        apiModel == that.apiModel
    ) {
      return true
    }
    return false
  }

  override fun hashCode(): Int {
    // Hashes the same two values that equals compares, so equal contributors land in the same hash
    // bucket.
    return Objects.hash(customResourceDefinition.metadata?.name, apiModel)
  }

  /**
   * For kind "CustomResourceDefinition" the answer depends only on the name: a request for "foo"
   * on the definition named "foo" selects this node and returns true, while "bar" returns false
   * without asking the base class. Any other kind goes to the base navigation.
   */
  override suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean {
    return when {
      navigationData.kind == "CustomResourceDefinition" -> {
        (customResourceDefinition.metadata?.name == navigationData.name)
          .also { matches -> if (matches) selectKubernetesService(project, this) }
      }
      else -> super.performNavigate(navigationData)
    }
  }

  class Cluster(
    customResourceDefinition: V1CustomResourceDefinition,
    apiModel: KubernetesApiModelInterface,
    parentCoroutineScope: CoroutineScope,
    mapper: KubernetesCustomResourceMapper,
    customResourceDefinitionMapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>
  ) : KubernetesCustomResourceDefinitionServiceViewContributor(customResourceDefinition, apiModel, parentCoroutineScope, mapper, customResourceDefinitionMapper) {

    override fun getDescriptorIcon(): Icon = KubernetesIcons.CustomResourceDefinition

    override fun getDescriptorFailedIcon(): Icon = ClusterDescriptorFailedIcon

    /**
     * Each custom resource gets a cluster-scoped descriptor that shares this contributor's
     * coroutine scope and mapper.
     */
    override fun createService(resource: KubernetesCustomResource) =
      KubernetesCustomResourceServiceViewDescriptor(customResourceDefinition, resource, apiModel, coroutineScope, mapper)
  }

  class Namespaced(
    customResourceDefinition: V1CustomResourceDefinition,
    apiModel: KubernetesApiModelInterface,
    parentCoroutineScope: CoroutineScope,
    mapper: KubernetesNamespacedCustomResourceMapper,
    customResourceDefinitionMapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>
  ) : KubernetesCustomResourceDefinitionServiceViewContributor(customResourceDefinition, apiModel, parentCoroutineScope, mapper, customResourceDefinitionMapper) {

    /**
     * Extends the base view descriptor so the UI data for this node also carries the definition.
     */
    override val descriptor: ViewDescriptor = object : ViewDescriptor() {
      override fun uiDataSnapshot(sink: DataSink) {
        super.uiDataSnapshot(sink)
        // Puts exactly one entry, this definition, under KUBERNETES_RESOURCES after the base data
        // has been added.
        sink[KUBERNETES_RESOURCES] = listOf(
          SelectedKubernetesResource(KubernetesEntity.CustomResourceDefinition, false, customResourceDefinition))
      }
    }

    override fun getDescriptorIcon(): Icon = NamespacedDescriptorIcon

    override fun getDescriptorFailedIcon(): Icon = NamespacedDescriptorFailedIcon

    /**
     * Each custom resource gets the namespaced descriptor type, built with the same arguments as
     * the cluster variant.
     */
    override fun createService(resource: KubernetesCustomResource) =
      KubernetesNamespacedCustomResourceServiceViewDescriptor(customResourceDefinition, resource, apiModel, coroutineScope, mapper)
  }
}
