/*
 * Supplies a lazily computed list of Kubernetes items to the services view and routes navigation
 * requests to them. Listing never waits: getServices starts the cached computation in the
 * background and returns whatever is already computed. performNavigate instead suspends until the
 * full list is available before matching. Concrete subclasses supply the mapper and the item type
 * S.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanel
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelBase
import com.intellij.openapi.project.Project
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class KubernetesCachedValueBasedServiceViewContributor<T : KubernetesObject, L : KubernetesListObject, S : KubernetesNavigatable>(
    apiModel: KubernetesApiModel,
    parentCoroutineScope: CoroutineScope,
    mapper: KubernetesResourceMapper<T, L>)
  : KubernetesCachedValueBasedServiceViewContributorBase<T, L, S>(
    apiModel,
    parentCoroutineScope,
    mapper),
    ServiceViewLazyContributor {

  override fun createContent(contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, S>): KubernetesCachedValueBasedPanelBase<T, L> {
    return KubernetesCachedValueBasedPanel(contributor)
  }

  /**
   * A refresh still in progress reports SERVICE_CHANGED, and a finished one reports
   * SERVICE_STRUCTURE_CHANGED.
   */
  override fun getRefreshViewEventType(inProgress: Boolean): ServiceEventListener.EventType {
    return if (inProgress) ServiceEventListener.EventType.SERVICE_CHANGED
    else ServiceEventListener.EventType.SERVICE_STRUCTURE_CHANGED
  }

  override fun getServices(project: Project): List<S> {
    // trigger computation in background, return what is already available
    coroutineScope.launch {
      services.getValue()
    }
    // Until the first computation finishes, getComputedValue gives null and the view gets an empty
    // list.
    return services.getComputedValue() ?: emptyList()
  }

  override suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean {
    when {
      // Resources that the mapper rules out of this list only select this contributor's own node.
      !mapper.mayBeInList(navigationData, { apiModel }) -> selectKubernetesService(this.project, this)
      else -> {
        // navigate either to Service or to Resource contained in Service
        val navigated = services.getValue().any { service -> service.navigate(navigationData) }
        if (!navigated) {
          selectKubernetesService(this.project, this)
        }
      }
    }
    // Returns true on every path, because a fallback selection is made whenever no service
    // matches.
    return true
  }

}
