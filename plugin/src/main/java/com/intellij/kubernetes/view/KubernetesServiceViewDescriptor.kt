/*
 * Base for a service-view node that wraps one Kubernetes resource of type T, together with the api
 * model it came from and a mapper for that resource. Each descriptor owns a child coroutine scope
 * named after it. Disposing cancels that scope, and disposal is read back from whether the scope
 * is still active. Toolbar and popup menus combine subclass-specific actions, a separator and the
 * shared node actions. Navigation asks the mapper whether the resource matches the requested data
 * and, if it does, passes this descriptor to selectKubernetesService.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActionsForPopup
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActionsForToolbar
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.platform.util.coroutines.childScope
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import java.util.Objects
import javax.swing.Icon

abstract class KubernetesServiceViewDescriptor<T : KubernetesObject, C>(
  name: String,
  icon: Icon?,
  internal val apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  internal val resource: T,
  internal val mapper: KubernetesResourceMapper<T, *>
) : SimpleServiceViewDescriptor(name, icon), CheckedDisposable, KubernetesNavigatable {

  private val coroutineScope = parentCoroutineScope.childScope("k8s.$name")

  /**
   * Built by the subclass's createContent on first read and kept afterwards, so the content is
   * made at most once per descriptor.
   */
  internal val content: C by lazy { createContent() }

  override fun dispose() {
    coroutineScope.cancel()
  }

  override fun isDisposed(): Boolean {
    // The child scope also stops being active when its parent scope is cancelled, so the
    // descriptor reports itself disposed in that case too, without dispose being called.
    return !coroutineScope.isActive
  }

  protected abstract fun createContent(): C

  protected abstract fun createCustomActions(): DefaultActionGroup

  abstract override fun getId(): String


  /**
   * createCustomActions runs on every call, so each request gets freshly built custom actions
   * rather than a cached group.
   */
  override fun getToolbarActions(): ActionGroup =
    DefaultActionGroup(createCustomActions(), Separator.create(), createNodeCommonActionsForToolbar())

  override fun getPopupActions(): ActionGroup =
    DefaultActionGroup(createCustomActions(), Separator.create(), createNodeCommonActionsForPopup())

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    val that = other as KubernetesServiceViewDescriptor<*, *>
    // Identity is the subclass's id plus the api model. Descriptors with the same id under
    // different api models stay distinct, while a rebuilt descriptor for the same id and model
    // equals the old one.
    return id == that.id && apiModel == that.apiModel
  }

  override fun hashCode(): Int {
    return Objects.hash(id, apiModel)
  }

  override suspend fun navigate(navigationData: KubernetesResourceNavigationData): Boolean {
    // The acceptance result is returned unchanged; selection in the service view happens only as a
    // side effect when it is true.
    return isAccepted(navigationData).also { accepted ->
      if (accepted) {
        selectKubernetesService(apiModel.project, this)
      }
    }
  }

  protected open fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean =
    mapper.isAcceptedFor(resource, navigationData) { apiModel }
}
