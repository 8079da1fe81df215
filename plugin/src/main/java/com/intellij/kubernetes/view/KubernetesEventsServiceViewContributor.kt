/*
 * Shows Kubernetes events as a single Services view node, built on the cached-value contributor
 * base and using KubernetesEventMapper. The node reports no child services. Events are shown
 * inside the immutable panel returned by createContent. createService returns each event
 * unchanged, so the event serves as its own service object. Navigation only selects this node, and
 * refreshes always report SERVICE_CHANGED.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesEventMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelBase
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelImmutable
import com.intellij.openapi.project.Project

import io.kubernetes.client.openapi.models.CoreV1Event
import io.kubernetes.client.openapi.models.CoreV1EventList

import javax.swing.Icon

import kotlinx.coroutines.CoroutineScope

class KubernetesEventsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorBase<CoreV1Event, CoreV1EventList, CoreV1Event>(
  apiModel,
  parentCoroutineScope,
  KubernetesEventMapper
) {
  override fun getDescriptorIcon(): Icon = KubernetesIcons.Events

  override fun getDescriptorFailedIcon(): Icon = EventsFailed

  override fun getServices(project: Project): List<CoreV1Event> {
    return emptyList()
  }

  /**
   * Throws IllegalStateException if called, since getServices gives the view nothing to describe.
   */
  override fun getServiceDescriptor(project: Project, service: CoreV1Event): ServiceViewDescriptor {
    throw IllegalStateException("Unexpected behavior")
  }

  override fun createService(resource: CoreV1Event): CoreV1Event {
    return resource
  }

  override fun createContent(contributor: KubernetesCachedValueBasedServiceViewContributorBase<CoreV1Event, CoreV1EventList, CoreV1Event>)
  : KubernetesCachedValueBasedPanelBase<CoreV1Event, CoreV1EventList> {
    return KubernetesCachedValueBasedPanelImmutable(contributor)
  }

  /**
   * Ignores navigationData: it selects this contributor's node and always reports success.
   */
  override suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean {
    selectKubernetesService(project, this)
    return true
  }

  /**
   * inProgress is ignored; running and finished refreshes both report SERVICE_CHANGED.
   */
  override fun getRefreshViewEventType(inProgress: Boolean): ServiceEventListener.EventType {
    return ServiceEventListener.EventType.SERVICE_CHANGED
  }
}
