/*
 * Tracks whether Telepresence can be used for the current Kubernetes context and publishes that as
 * a state flow. It also sends user actions through the execution manager to an executor:
 * connecting, quitting, starting interceptions and installing the traffic manager. Availability is
 * rechecked when the model is created and on every change event from the message bus. The
 * interception list reloads whenever the namespace flow emits. Connecting calls updateAvailability
 * before refreshInterceptionsList, because the list is fetched only while the state is CONNECTED.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiModelBase
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.Resources
import com.intellij.kubernetes.telepresence.TelepresenceAvailability.CONNECTED
import com.intellij.kubernetes.telepresence.TelepresenceAvailability.DEAMON_NOT_STARTED
import com.intellij.kubernetes.telepresence.TelepresenceAvailability.UNKNOWN
import com.intellij.kubernetes.view.execution.KubernetesExecutionManager
import com.intellij.kubernetes.view.navigation.KubernetesNavigationManager
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.registry.RegistryManager
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class TelepresenceModel(
    private val apiModel: KubernetesApiModel, coroutineScope: CoroutineScope
) : KubernetesApiModelBase(apiModel.project, coroutineScope) {

  /**
   * Holds UNKNOWN until the first updateAvailability finishes. Only setAvailability writes it.
   */
  private val _availabilityStateFlow = MutableStateFlow(TelepresenceAvailability.UNKNOWN)
  val availabilityFlow: StateFlow<TelepresenceAvailability> = _availabilityStateFlow.asStateFlow()

  private val executor = TelepresenceExecutor(apiModel)

  val interceptions: Resources<TelepresenceObject, TelepresenceObjectList> = TelepresenceInterceptionsResources()

  init {
    coroutineScope.launch {
      updateAvailability()
    }
    // UNDISPATCHED runs the collector up to its first suspension at once, so the namespace
    // subscription starts before init returns. collectLatest cancels a refresh that is still
    // running when a new namespace arrives.
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      apiModel.namespaceFlow.collectLatest {
        refreshInterceptionsList()
      }
    }
    project.messageBus.connect(this)
        .subscribe(KubernetesApiModel.SomethingChangedListener.TOPIC,
            KubernetesApiModel.SomethingChangedListener {
              coroutineScope.launch {
                updateAvailability()
              }
            })
  }

  internal val availability: TelepresenceAvailability
    get() = _availabilityStateFlow.value

  private fun setAvailability(value: TelepresenceAvailability) {
    _availabilityStateFlow.value = value
  }

  val version: Version? get() = executor.lastDetectedVersion

  /**
   * If the executor reports AVAILABLE and checkConnection is true, the status query decides
   * between CONNECTED and AVAILABLE. If checkConnection is false, a current CONNECTED is kept, so
   * a version-only check does not drop a known connection. With current UNKNOWN, the stored value
   * becomes AVAILABLE instead. Any other executor result is stored unchanged.
   */
  suspend fun updateAvailability(checkConnection: Boolean = true) {
    val availabilityByVersion = executor.getAvailability()
    Logger.getInstance(TelepresenceModel::class.java)
        .info("telepresence(${apiModel.currentContext}) availabl  = $availabilityByVersion")
    val availability = if (availabilityByVersion != TelepresenceAvailability.AVAILABLE || !checkConnection) {
      if (availabilityByVersion == TelepresenceAvailability.AVAILABLE
          && this.availability == TelepresenceAvailability.CONNECTED) {
        this.availability
      } else availabilityByVersion
    } else {
      if (executor.isStatusConnected()) TelepresenceAvailability.CONNECTED else availabilityByVersion
    }
    setAvailability(availability)
    Logger.getInstance(TelepresenceModel::class.java)
        .info("telepresence(${apiModel.currentContext}) after status check = $availability")
  }

  /**
   * UNKNOWN counts as showable, so the actions appear before the first availability check has
   * finished.
   */
  val shouldShowOperationsActions
    get() = (isEnabled() && when (availability) {
      CONNECTED,
      UNKNOWN -> true
      else -> false
    })

  private inner class TelepresenceInterceptionsResources: AbstractResources<TelepresenceObject, TelepresenceObjectList>(KubernetesEntity.TelepresenceInterception) {

    // In all-namespaces mode an empty list is returned and the executor is not called.
    override suspend fun doList(): TelepresenceObjectList? =
        if (apiModel.isAllNamespaces) TelepresenceObjectList.empty()
        else TelepresenceObjectList.wrap(executor.list())

    override suspend fun doDelete(resource: TelepresenceObject): String? {
      val interception = resource.interceptName
      // A resource without an interceptName fails here instead of reaching the executor.
      if (interception == null) {
        throw IllegalStateException("Can't delete interception without id")
      }
      return executor.leaveInterception(interception)
    }

    override suspend fun doDescribe(resource: TelepresenceObject): String? {
      TODO("Not yet implemented: `doDescribe`")
    }

    override suspend fun doRead(resource: TelepresenceObject): String? {
      TODO("Not yet implemented: `doRead`")
    }
  }

  suspend fun refreshInterceptionsList() {
    // The list is cleared first, so old entries disappear even when the state is not CONNECTED and
    // nothing is reloaded.
    interceptions.list.clear()
    if (availability == TelepresenceAvailability.CONNECTED) {
      interceptions.list.getValue()
    }
  }

  fun createInterception(workload: KubernetesObject, options: TelepresenceInterceptOptions) {
    // The metadata is captured when the call is made. A null name makes the !! below throw inside
    // the scheduled execution.
    val metadata = workload.metadata
    KubernetesExecutionManager.getInstance(project).scheduleExecution(apiModel) {
      execute {
        metadata.name!!.let {
          executor.startInterception(it, options)
          refreshInterceptionsList()
        }
      }
    }
  }

  fun connectToCluster() {
    KubernetesExecutionManager.getInstance(project).scheduleExecution(apiModel) {
      execute {
        // Only DEAMON_NOT_STARTED passes true to connect. Every other state uses the default
        // argument.
        if (availability == DEAMON_NOT_STARTED) {
          executor.connect(true)
        } else executor.connect()
        updateAvailability()
        refreshInterceptionsList()
        // The view moves to the interception list only if the refreshed state is CONNECTED.
        if (availability == CONNECTED) selectInterceptions()
      }
    }
  }

  private fun selectInterceptions() {
    project.messageBus.syncPublisher(KubernetesNavigationManager.TOPIC)
        .navigate(apiModel,
            KubernetesResourceNavigationData(KubernetesEntity.TelepresenceInterception.kind, apiModel.currentContext))
  }

  fun quit() {
    KubernetesExecutionManager.getInstance(project).scheduleExecution(apiModel) {
      execute {
        executor.quit()
        updateAvailability()
      }
    }
  }

  fun installTrafficManager(upgrade: Boolean) {
    // The usage event is logged before the work is scheduled, whatever the outcome.
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(apiModel.project, "telepresence-install-traffic-manager")
    KubernetesExecutionManager.getInstance(project).scheduleExecution(apiModel) {
      execute {
        executor.installTrafficManager(upgrade)
      }
    }
  }

  companion object {
    val MINIMAL_REQUIRED_VERSION = Version(2, 16, 1)

    /**
     * The registry is read on each call, so toggling the flag takes effect without recreating the
     * model.
     */
    fun isEnabled() = RegistryManager.getInstance().`is`("kubernetes.telepresence.ui.enabled")
  }
}
