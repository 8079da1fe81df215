/*
 * Lists Kubernetes events in the services view as one node, not one child node per event. Events
 * pass through KubernetesEventMapper, and the node's content is a read-only panel built from a
 * cached value. That panel gets the contributor's apiModel and mapper plus a callback that runs on
 * the value's first access. Navigation selects this node itself.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener.EventType
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesEventMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelImmutable
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

import io.kubernetes.client.openapi.models.CoreV1Event
import io.kubernetes.client.openapi.models.CoreV1EventList

import javax.swing.Icon
import javax.swing.JComponent

internal class KubernetesEventsServiceViewContributor(apiModel: KubernetesApiModel, parentDisposable: Disposable) :
  KubernetesCachedValueBasedServiceViewContributorBase<CoreV1Event, CoreV1EventList, CoreV1Event>
    (apiModel, parentDisposable, KubernetesEventMapper) {

  /**
   * The plain events icon; the failed icon below is this same icon with an error mark layered on
   * it.
   */
  override fun getDescriptorIcon(): Icon = KubernetesIcons.Events
  override fun getDescriptorFailedIcon(): Icon = EventsFailed
  /**
   * The event object itself serves as the service, so nothing is wrapped or tied to the
   * disposable.
   */
  override fun createService(resource: CoreV1Event, disposable: Disposable): CoreV1Event = resource
  override fun createContent(disposable: Disposable, onCachedValueFirstAccess: () -> kotlin.Unit): JComponent =
    KubernetesCachedValueBasedPanelImmutable<CoreV1Event, CoreV1EventList, CoreV1Event>(apiModel, disposable, mapper, onCachedValueFirstAccess)

  /**
   * Refreshes are always reported as a change of the service, whether or not loading is in
   * progress.
   */
  override fun getRefreshViewEventType(inProgress: kotlin.Boolean): EventType {
    return EventType.SERVICE_CHANGED
  }

  /**
   * Returning no services means no per-event child nodes are listed; all events appear inside the
   * panel instead.
   */
  override fun getServices(project: Project) = emptyList<CoreV1Event>()
  /**
   * Throws IllegalStateException if called, since no event services are ever handed out.
   */
  override fun getServiceDescriptor(project: Project, service: CoreV1Event): ServiceViewDescriptor = error("Unexpected behavior")
  /**
   * Selects this contributor's node in the services view and reports the navigation as handled.
   */
  override suspend fun performNavigate(navigationData: KubernetesResourceNavigationData) = true.also { selectKubernetesService(project, this) }
}
