/*
 * Shows one namespaced Kubernetes resource with a key/value payload as a node in the IDE Services
 * view, with child descriptors made by subclasses through createService. The child list comes from
 * a lazy initializer that receives this contributor, so it is computed at most once and only when
 * first needed. The node's own descriptor lazily builds its content panel and toolbar. Navigation
 * checks the mapper first, makes sure the children exist and tells the view about them, tries each
 * child, and otherwise selects this node.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.whenNotDisposed
import com.intellij.kubernetes.util.whenNotDisposedList
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesNamespacedKeyValueResourceNavigationData
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.kubernetes.view.ui.actions.KubernetesViewYAMLAction
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActions
import com.intellij.kubernetes.view.ui.actions.createResourceActionsGroup
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import io.kubernetes.client.common.KubernetesObject
import java.awt.event.MouseEvent
import java.util.Objects
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope

abstract class KubernetesNamespacedKeyValueResourceServiceViewContributor<T : KubernetesObject, V>(
  internal val resource: @UnsafeVariance T,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  internal val mapper: KubernetesResourceMapper<T, *>
) : KubernetesServiceViewContributorBase<KubernetesKeyValueServiceViewDescriptor<T>>(apiModel, parentCoroutineScope, mapper),
    KubernetesServiceViewContributorDescriptorBased<KubernetesKeyValueServiceViewDescriptor<T>>,
    KubernetesNavigatableServiceViewContributor<KubernetesKeyValueServiceViewDescriptor<T>> {

  /**
   * Subclasses read the payload map from the resource and may return null; getDataMap makes this
   * protected extension callable from outside the class hierarchy.
   */
  protected abstract val T.dataMap: Map<String, V>?

  internal fun getDataMap(resource: T): Map<String, V>? = resource.dataMap

  internal abstract fun createService(key: String, value: V?): KubernetesKeyValueServiceViewDescriptor<T>

  /**
   * Lazy so the children are not built until asked for; navigate uses isInitialized to tell
   * whether the view has already been given them.
   */
  private val services: Lazy<List<KubernetesKeyValueServiceViewDescriptor<T>>> = lazy(KubernetesNamespacedKeyValueResourceServices(this))

  /**
   * The node label is the resource name, and the !! throws at construction if metadata has no
   * name.
   */
  private val descriptor = object : SimpleServiceViewDescriptor(resource.metadata.name!!, null) {

    private val content: KubernetesResourceContent<T> by lazy(KubernetesNamespacedKeyValueResourceServiceViewDescriptorContent(this@KubernetesNamespacedKeyValueResourceServiceViewContributor, this))

    private val toolbarActionGroup : DefaultActionGroup by lazy {
      DefaultActionGroup(
        createResourceActionsGroup(),
        ActionManager.getInstance().getAction("Kubernetes.FindUsages"),
        Separator.create(),
        createNodeCommonActions(),
      )
    }

    override fun getContentComponent(): JComponent? = whenNotDisposed {
      content.component
    }

    override fun getToolbarActions(): ActionGroup? = whenNotDisposed {
      toolbarActionGroup
    }

    // Returns false when there is no content component, leaving the double-click unhandled;
    // otherwise the event goes to the YAML view action and is consumed.
    override fun handleDoubleClick(event: MouseEvent): Boolean {
      val contentComponent = contentComponent ?: return false
      KubernetesViewYAMLAction.perform(contentComponent, event)
      return true
    }
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = descriptor

  override fun getServices(project: Project): List<KubernetesKeyValueServiceViewDescriptor<T>> = whenNotDisposedList { services.value }

  /**
   * Identity is the API model plus namespace and name, not the resource object, so a newer copy of
   * the same resource matches; the exact-class check keeps different subclasses apart.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as KubernetesNamespacedKeyValueResourceServiceViewContributor<*, *>

    return apiModel == other.apiModel
           && resource.metadata.namespace == other.resource.metadata.namespace
           && resource.metadata.name == other.resource.metadata.name
  }

  /**
   * Hashes the same fields equals compares, plus the class, so equal contributors always hash
   * alike.
   */
  override fun hashCode(): Int {
    return Objects.hash(
      javaClass,
      apiModel,
      resource.metadata.namespace,
      resource.metadata.name,
    )
  }

  override suspend fun navigate(navigationData: KubernetesResourceNavigationData): Boolean {
    if (!mapper.isAcceptedFor(resource, navigationData, getApiModel = { apiModel })) {
      return false
    }
    if (navigationData is KubernetesNamespacedKeyValueResourceNavigationData) {
      // If the children have never been built, the view is told the structure changed before
      // services.value below builds them, so a matched child can be shown.
      if (!services.isInitialized()) {
        fireKubernetesServiceChanged(apiModel.project, ServiceEventListener.EventType.SERVICE_STRUCTURE_CHANGED, this)
      }
      if (services.value.any { it.navigate(navigationData) }) {
        return true
      }
    }
    // Reached when no child accepted the target or the target is not entry-level; the node itself
    // is selected and navigation still counts as done.
    selectKubernetesService(apiModel.project, this)
    return true
  }
}
