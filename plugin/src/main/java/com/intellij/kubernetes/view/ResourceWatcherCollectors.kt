package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.StateValueEvent
import com.intellij.kubernetes.util.UiModelEvent
import com.intellij.kubernetes.util.ValueChangedEvent
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelBase
import com.intellij.openapi.application.EDT
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.withContext

/**
 * The events of a resource list that its node in the services view shows: new and cleared values
 * and changes of the watch or manual update status.
 */
internal fun Flow<StateValueEvent>.resourceEventFlow(): Flow<UiModelEvent> = filterIsInstance<UiModelEvent>()

/**
 * Shows each resource event in the node of [contributor]: a new list fills its table, and every
 * event refreshes the node's text, icon and tooltip.
 */
internal fun KubernetesApiModel.resourceEventCollector(contributor: KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>): FlowCollector<UiModelEvent> =
  FlowCollector { event ->
    if (event is ValueChangedEvent<*>) {
      withContext(Dispatchers.EDT) {
        @Suppress("UNCHECKED_CAST")
        (contributor.content as KubernetesCachedValueBasedPanelBase<KubernetesObject, *>).updateUI(event.value.filterIsInstance<KubernetesObject>())
      }
    }
    contributor.descriptor.presentationValue.clear()
    fireKubernetesServiceChanged(project, ServiceEventListener.EventType.SERVICE_CHANGED, contributor)
  }

/**
 * Recomputes the services of [contributor] on each new cluster status; they are loaded again only
 * while the cluster is connected.
 */
internal fun KubernetesApiModel.clusterStatusCollector(contributor: KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>): suspend (KubernetesApiModel.ClusterStatus) -> Unit =
  { contributor.refresh() }
