/*
 * Turns a cached list of Kubernetes resources into Service View entries and a content panel for
 * them. The panel gets the same api model and mapper, plus a callback for the first read of the
 * cached value. getServices reads the inherited services cache, and performNavigate asks the
 * mapper whether the target could be in the list before trying each cached service, falling back
 * to selecting this contributor.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener.EventType
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.whenNotDisposedList
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import javax.swing.JComponent

/**
 * Provides services that represent a list of Kubernetes [T] resources.
 */
internal abstract class KubernetesCachedValueBasedServiceViewContributor<T : KubernetesObject, L : KubernetesListObject, S : KubernetesNavigatable>(
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<T, L>
) : KubernetesCachedValueBasedServiceViewContributorBase<T, L, S>(apiModel, parentDisposable, mapper), ServiceViewLazyContributor {

  /**
   * The panel's lifetime is tied to the disposable the caller passes in, and the first-access
   * callback is handed on unchanged.
   */
  override fun createContent(disposable: Disposable, onCachedValueFirstAccess: () -> Unit): JComponent {
    return KubernetesCachedValueBasedPanel(apiModel, disposable, mapper, onCachedValueFirstAccess)
  }

  /**
   * While loading, only SERVICE_CHANGED is fired; once inProgress is false the whole structure is
   * reported as changed with SERVICE_STRUCTURE_CHANGED.
   */
  override fun getRefreshViewEventType(inProgress: Boolean): EventType = if (inProgress) EventType.SERVICE_CHANGED else EventType.SERVICE_STRUCTURE_CHANGED

  /**
   * The project argument is unused; the list comes from the services cache, with this contributor
   * passed to the call.
   */
  override fun getServices(project: Project): List<S> {
    return whenNotDisposedList {
      services.getComputedValueAndLaunchComputation(this)
    }
  }

  /**
   * any stops at the first service whose navigate returns true, so later services are not asked;
   * the cache is read only when the mapper says the target may be in the list.
   */
  override suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean {
    if (mapper.mayBeInList(navigationData) { apiModel }) {
      // try direct navigation in services and fallback to navigating in this service
      if (services.getValue().any { it.navigate(navigationData) }) return true
    }
    // Reached when the mapper rules the target out or no service accepted it, and the method still
    // reports success.
    selectKubernetesService(project, this) // just navigate to this service / service view
    return true
  }
}
