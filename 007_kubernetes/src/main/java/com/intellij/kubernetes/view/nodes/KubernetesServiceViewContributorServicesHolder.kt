/*
 * Keeps one service-view contributor per Kubernetes API model of a project and tells the Services
 * view whenever that set changes. Construction starts coroutines that get the API provider and
 * then do three things: turn context add and remove events into new or disposed contributors with
 * matching view events, send a reset on each refresh-state emission, and initialise the provider
 * before registering models it already knows. The concurrent map is shared by these coroutines and
 * the services getter. A placeholder node stands in only while the map is empty.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.kubernetes.api.KubectlException
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.splitApi.ApiEvent
import com.intellij.kubernetes.splitApi.ApiEventType
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.kubernetes.splitApi.KubernetesSettingsRpcService
import com.intellij.kubernetes.splitApi.RemoteConfigWatcherApi
import com.intellij.kubernetes.util.KubernetesCheckedDisposable
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.project.projectId
import java.util.Comparator
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
internal class KubernetesServiceViewContributorServicesHolder(
  internal val project: Project,
  private val coroutineScope: CoroutineScope
) : KubernetesCheckedDisposable() {

  /**
   * Each value is registered with Disposer under this holder when it is created, and is disposed
   * when its model is removed.
   */
  private val _servicesByModel: ConcurrentHashMap<KubernetesApiModelInterface, KubernetesContextServiceViewContributor> =
    ConcurrentHashMap()
  /**
   * Null unless the placeholder is currently shown.
   */
  private var dummyNode: ServiceViewContributor<*>? = null

  init {
    // UNDISPATCHED runs the body at once, up to its first suspension, so the collectors below
    // subscribe as early as possible.
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      val apiProvider = KubernetesApiProviderProxy.getInstanceAsync(project)

      launch(start = CoroutineStart.UNDISPATCHED) {
        apiProvider.contextChanged.collect { apiEvent: ApiEvent<Map.Entry<Context, KubernetesApiModelInterface>> ->
          val apiModel = apiEvent.value.value
          // Every other event type is ignored.
          if (apiEvent.type == ApiEventType.ADDED || apiEvent.type == ApiEventType.REMOVED) {
            try {
              when (apiEvent.type) {
                ApiEventType.ADDED -> getOrCreateServiceViewContributor(apiModel).run {
                  addOrRemoveDummyNodeIfNeccesary(apiProvider)
                }
                ApiEventType.REMOVED -> {
                   // Assumes the model was registered earlier, by an ADDED event or the initial
                   // registration. If it was not, the exception is caught and logged below.
                   val serviceViewContributor = _servicesByModel.remove(apiModel)!!
                   Disposer.dispose(serviceViewContributor)

                   val createEvent = ServiceEventListener.ServiceEvent.createEvent(
                      ServiceEventListener.EventType.SERVICE_REMOVED,
                      serviceViewContributor,
                      KubernetesServiceViewContributor::class.java
                   )
                   // The removal is announced only after the contributor has been disposed.
                   getServiceEventListener().handle(createEvent)

                  addOrRemoveDummyNodeIfNeccesary(apiProvider)
                }
              }
            }
            catch (e: Exception) {
              // Cancellation is rethrown so collection ends with the scope. Other failures are
              // logged, and later events are still handled.
              if (e is CancellationException) {
                throw e
              }
              else {
                logger<KubernetesServiceViewContributorServicesHolder>().error("Error handling apiEvent", e)
              }
            }
          }
        }
      }

      launch(start = CoroutineStart.UNDISPATCHED) {
        // Every emission, whatever its value, resets all services of this contributor type.
        // collectLatest drops a handler that is still running when a new value arrives.
        apiProvider.isRefreshingFlow().collectLatest {
          getServiceEventListener().handle(ServiceEventListener.ServiceEvent.createResetEvent(KubernetesServiceViewContributor::class.java))
        }
      }

      launch {
        // The watcher is optional. A null instance skips this step.
        RemoteConfigWatcherApi.getInstance()?.initialise(project.projectId())
        try {
          apiProvider.initIfNecessary()
        } catch (e: Exception) {
          if (e is CancellationException) {
            throw e
          }
          else if(e !is KubectlException) {
            KubernetesNotificationManager.getInstance(project).reportRequestError(e)
          }
        }
        // add already known models
        apiProvider.apiModels.forEach(::getOrCreateServiceViewContributor)
        // Decides on the placeholder only after the initial models are registered.
        addOrRemoveDummyNodeIfNeccesary(apiProvider)
      }
    }
  }

  // shows a placeholder node while there are no contexts but kubeconfig files are configured
  private suspend fun addOrRemoveDummyNodeIfNeccesary(apiProvider: KubernetesApiProviderInterface) {
    // Example: with zero models, the setting on and one kubeconfig URL, the placeholder is set and
    // a reset is published. With any model present, this branch is skipped.
    if (apiProvider.apiModels.isEmpty()) {
      val showEmptyNode = KubernetesSettingsRpcService.getInstanceAsync().getAdvancedSettingsBoolOption("kubernetes.show.empty.node")
      if (showEmptyNode && apiProvider.getKubeConfigFilesUrls().isNotEmpty()) {
        dummyNode = KubernetesDummyServiceViewNode()
        getServiceEventListener().handle(ServiceEventListener.ServiceEvent.createResetEvent(KubernetesServiceViewContributor::class.java))
        return
      }
    }

    // Publishes a reset only if a placeholder was actually shown. Repeated calls without one
    // therefore send no events.
    if (dummyNode != null) {
      dummyNode = null
      getServiceEventListener().handle(ServiceEventListener.ServiceEvent.createResetEvent(KubernetesServiceViewContributor::class.java))
    }
  }

  private fun getOrCreateServiceViewContributor(apiModel: KubernetesApiModelInterface): KubernetesContextServiceViewContributor {
    var added = false
    // computeIfAbsent runs the lambda only for a new key, so only the call that created the entry
    // sends an added event. A duplicate model returns the existing contributor silently.
    val result = _servicesByModel.computeIfAbsent(apiModel) { key ->
      added = true
      KubernetesContextServiceViewContributor(key, coroutineScope)
    }

    if (added) {
      // Ties the contributor's lifetime to this holder, so disposing the holder disposes it too.
      Disposer.register(this, result)

      val addedEvent = ServiceEventListener.ServiceEvent.createServiceAddedEvent(result, KubernetesServiceViewContributor::class.java, null)
      getServiceEventListener().handle(addedEvent)
    }
    return result
  }

  val services: List<ServiceViewContributor<*>>
    get() {
      // Builds a fresh list on each read, ordered by each model's currentContextObject.
      val servicesByModel = _servicesByModel
        .toSortedMap(Comparator.comparing { it.currentContextObject })
        .values
        .toList<ServiceViewContributor<*>>()

      // When no contributors exist, returns the placeholder if set, or otherwise an empty list.
      return servicesByModel.ifEmpty { listOfNotNull(dummyNode) }
    }

  /**
   * Publishes straight to the Services view listeners through the project message bus.
   */
  private fun getServiceEventListener() = project.messageBus.syncPublisher(ServiceEventListener.TOPIC)

  companion object {
    // Returns the single project-level instance.
    fun getInstance(project: Project): KubernetesServiceViewContributorServicesHolder = project.service()
  }
}
