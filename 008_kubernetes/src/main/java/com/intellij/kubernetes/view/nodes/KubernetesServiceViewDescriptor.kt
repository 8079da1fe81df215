/*
 * Base service-view descriptor for one Kubernetes resource, holding the current resource object
 * and a mapper for its type. Refresh replaces the stored resource and passes it on to the lazily
 * created content, but only if that content already exists and can itself be refreshed. Toolbar
 * and popup menus are built the same way: common resource actions, a separator, then actions
 * supplied by the subclass. Navigation matching is handed to the mapper, using whichever resource
 * is current.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.KubernetesResourceRefreshable
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.actions.createResourceCommonActions
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator

import io.kubernetes.client.common.KubernetesObject

import javax.swing.Icon

import kotlinx.coroutines.CoroutineScope

internal abstract class KubernetesServiceViewDescriptor<T : KubernetesObject, C : Any>(
  name: String,
  icon: Icon?,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  resource: T,
  internal val mapper: KubernetesResourceMapper<T, *>
) : ContentServiceViewDescriptorBase<C>(name, icon, apiModel, parentCoroutineScope), KubernetesResourceRefreshable<T> {

  internal var resource: T = resource

  /**
   * The field is updated even when no content exists yet, so later navigation checks see the new
   * object; the isInitialized check keeps a refresh from forcing the lazy content to be created.
   */
  override fun refresh(resource: T) {
    this.resource = resource
    if (contentInitializer.isInitialized()) {
      (contentInitializer.getValue() as? KubernetesResourceRefreshable<T>)?.refresh(resource)
    }
  }

  /**
   * A new group is built on every call, and createCustomActions is invoked each time.
   */
  override fun getToolbarActions(): ActionGroup {
    return DefaultActionGroup(
            createResourceCommonActions(),
            Separator.create(),
            createCustomActions()
    )
  }

  override fun getPopupActions(): ActionGroup {
    return DefaultActionGroup(
            createResourceCommonActions(),
            Separator.create(),
            createCustomActions()
    )
  }

  /**
   * Subclasses supply the resource-specific actions that follow the separator in both the toolbar
   * and the popup.
   */
  protected abstract fun createCustomActions(): DefaultActionGroup

  /**
   * The apiModel is passed as a lambda, so the mapper reads it only if it needs it.
   */
  override fun shouldNavigate(navigationData: KubernetesResourceNavigationData): Boolean {
    return mapper.isAcceptedFor(resource, navigationData) { apiModel }
  }
}
