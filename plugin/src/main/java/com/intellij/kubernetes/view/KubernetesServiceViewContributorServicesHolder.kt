/*
 * Keeps one context contributor per Kubernetes API model and keeps the IDE Services view in step
 * with the API provider. On construction, one coroutine subscribes to the provider's added,
 * removed and refreshing flows and to kube config changes. It then initializes the provider and
 * registers the models the provider already has. The services property reads the shared map to
 * hand the view an ordered list.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.model.KubeConfigWatcher
import com.intellij.kubernetes.util.KubernetesCheckedDisposable
import com.intellij.kubernetes.util.whenNotDisposedList
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds a service view contributor per Kubernetes API model and keeps the Services view
 * in sync with the models added to and removed from the API provider.
 */
@Service(Service.Level.PROJECT)
class KubernetesServiceViewContributorServicesHolder(
  private val project: Project,
  private val coroutineScope: CoroutineScope,
) : KubernetesCheckedDisposable() {

  /**
   * Concurrent because the collectors write it from coroutines while the Services view reads
   * services; each value is the contributor created for its key.
   */
  private val _servicesByModel = ConcurrentHashMap<KubernetesApiModel, KubernetesContextServiceViewContributor>()

  private val dummyNode = KubernetesDummyServiceViewNode()

  init {
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      val apiProvider = KubernetesApiProvider.getInstanceAsync(project)
      // UNDISPATCHED runs each collector until its first suspension before the next statement, so
      // every subscription exists before initIfNecessary can emit.
      launch(start = CoroutineStart.UNDISPATCHED) {
        apiProvider.apiModelAdded.collect { apiModel -> getOrCreateServiceViewContributor(apiModel) }
      }
      launch(start = CoroutineStart.UNDISPATCHED) {
        apiProvider.apiModelRemoved.collect { apiModel ->
          val serviceViewContributor = _servicesByModel.remove(apiModel)
          Disposer.dispose(serviceViewContributor!!)
          serviceEventListener.handle(
            ServiceEventListener.ServiceEvent.createEvent(
              ServiceEventListener.EventType.SERVICE_REMOVED,
              serviceViewContributor,
              KubernetesServiceViewContributor::class.java))
        }
      }
      launch(start = CoroutineStart.UNDISPATCHED) {
        // Both true and false values reset the whole contributor tree in the view.
        apiProvider.isRefreshingFlow.collect {
          serviceEventListener.handle(
            ServiceEventListener.ServiceEvent.createResetEvent(KubernetesServiceViewContributor::class.java))
        }
      }
      // kube config watching is paused while the provider is refreshing
      launch(start = CoroutineStart.UNDISPATCHED) {
        apiProvider.isRefreshingFlow.collect {
          KubeConfigWatcher
            .getInstanceAsync(project)
            .setWatching(it.not())
        }
      }
      launch(start = CoroutineStart.UNDISPATCHED) {
        // collectLatest cancels a refreshConfiguration still running when a newer config change
        // arrives.
        KubeConfigWatcher.getInstanceAsync(project)
          .kubeConfigChangedFlow
          .collectLatest { apiProvider.refreshConfiguration() }
      }
      apiProvider.initIfNecessary()
      // Models that existed before subscribing are registered here; a model seen here and on
      // apiModelAdded gets one contributor, because computeIfAbsent creates it only once.
      apiProvider.getApiModels()
        .forEach { apiModel -> getOrCreateServiceViewContributor(apiModel) }
    }
  }

  internal fun getOrCreateServiceViewContributor(apiModel: KubernetesApiModel): KubernetesContextServiceViewContributor {
    var added = false
    val result = _servicesByModel
      .computeIfAbsent(apiModel) {
        // The lambda runs only when the key is absent, so only the creating call sees the flag set
        // and publishes the event.
        added = true
        // The child scope ties the contributor's coroutines to this service's scope.
        return@computeIfAbsent KubernetesContextServiceViewContributor(it, coroutineScope.childScope())
      }
    if (added) {
      serviceEventListener.handle(ServiceEventListener.ServiceEvent.createServiceAddedEvent(result, KubernetesServiceViewContributor::class.java, null))
    }
    return result
  }

  val services: List<ServiceViewContributor<*>>
    get() = whenNotDisposedList {
      _servicesByModel
        .toSortedMap(Comparator.comparing { apiModel -> apiModel.currentContext })
        .values
        .toList<ServiceViewContributor<*>>()
        // the placeholder node, with the onboarding panel, stands in while there are no contexts
        .ifEmpty { listOfNotNull(dummyNode.takeIf { AdvancedSettings.getBoolean("kubernetes.show.empty.node") }) }
    }

  /**
   * Looked up from the project message bus on each access; syncPublisher delivers handle calls
   * synchronously to subscribers.
   */
  private val serviceEventListener: ServiceEventListener
    get() = project
      .messageBus
      .syncPublisher(ServiceEventListener.TOPIC)

  companion object {

    fun getInstance(project: Project): KubernetesServiceViewContributorServicesHolder =
      project.service<KubernetesServiceViewContributorServicesHolder>()
  }
}
