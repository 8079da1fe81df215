/*
 * Tracks whether Telepresence can be used for one Kubernetes API model and runs its commands:
 * connecting, creating and leaving interceptions, installing the Traffic Manager and quitting.
 * Availability lives in a state flow. It is first set from the project-level shared executor's
 * version check and raised to CONNECTED when this model's executor reports a live connection. The
 * interceptions list is refreshed by hand: it is reloaded on namespace changes, after connecting
 * and after creating an interception, and it is fetched only while connected. Commands run in a
 * child scope whose uncaught exceptions go to the notification manager's handler, and dispose
 * cancels both scopes.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.util.StateFlowValue
import com.intellij.kubernetes.view.navigation.KubernetesNavigationManager
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.platform.util.coroutines.childScope
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class TelepresenceModel(
  private val apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
)
  : Disposable {

  companion object {
    private val LOG = logger<TelepresenceModel>()
    val MINIMAL_REQUIRED_VERSION = Version(2, 16, 1)

    /**
     * The registry is read on every access, so a change to the key shows up on the next check.
     */
    val isEnabled: Boolean
      get() = RegistryManager.getInstance().`is`("kubernetes.telepresence.ui.enabled")
  }

  private val project: Project get() = apiModel.project

  private val coroutineScope = parentCoroutineScope.childScope("k8s.telepresence.model")
  /**
   * As a child of coroutineScope, this scope is also cancelled whenever coroutineScope is
   * cancelled.
   */
  private val processCoroutineScope =
    coroutineScope.childScope("k8s.telepresence.model.process", KubernetesNotificationManager.getInstance(project).exceptionHandler)
  private val _availabilityStateFlow: MutableStateFlow<TelepresenceAvailability> = MutableStateFlow(TelepresenceAvailability.UNKNOWN)

  val availabilityFlow: StateFlow<TelepresenceAvailability> = _availabilityStateFlow.asStateFlow()

  private val executor = TelepresenceExecutor(apiModel)
  /**
   * Each load calls list(). Updates are disabled, so the value changes only through clear() and
   * getValue().
   */
  internal val interceptions = StateFlowValue(project, KubernetesEntity.TelepresenceInterception, apiModel) {
    list().items
  }.apply { disableUpdates("TelepresenceModel not support auto refresh") }

  internal var availability: TelepresenceAvailability
    get() {
      return _availabilityStateFlow.value
    }
    /**
     * Writing through the flow lets collectors of availabilityFlow see every change.
     */
    private set(value) {
      _availabilityStateFlow.value = value
    }

  init {
    coroutineScope.launch {
      updateAvailability()
    }
    // UNDISPATCHED starts collecting inside the constructor. collectLatest cancels an unfinished
    // refresh when the namespace changes again.
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      apiModel.namespaceFlow.collectLatest {
        refreshInterceptionsList()
      }
    }
    // On any API change, the list is reloaded only when it is not already up to date, for example
    // right after refreshInterceptionsList cleared it while disconnected.
    val kubeListener = KubernetesApiModel.SomethingChangedListener {
      coroutineScope.launch {
        interceptions.apply {
          if (!isUpdated()) {
            getValue()
          }
        }
      }
    }
    // Connecting with this ties the subscription's lifetime to the model's disposal.
    project.messageBus.connect(this).subscribe(KubernetesApiModel.SomethingChangedListener.TOPIC, kubeListener)
  }

  val shouldShowOperationsActions: Boolean
    get() {
      // UNKNOWN counts as usable, so the actions stay visible until the first availability check
      // finishes.
      return isEnabled && availability.let { it == TelepresenceAvailability.CONNECTED || it == TelepresenceAvailability.UNKNOWN }
    }

  override fun dispose() {
    processCoroutineScope.cancel()
    coroutineScope.cancel()
  }


  suspend fun updateAvailability(checkConnection: Boolean = true) {
    val sharedService = project.serviceAsync<TelepresenceSharedExecutor>()
    val availabilityByVersion = sharedService.getAvailability()

    // When the version check is not AVAILABLE, or no connection check is wanted, the version
    // result is used, except that CONNECTED is kept when the version check says AVAILABLE. For
    // example, CONNECTED with checkConnection=false and AVAILABLE stays CONNECTED, while CONNECTED
    // with any other version result takes that result.
    if (availabilityByVersion != TelepresenceAvailability.AVAILABLE || !checkConnection) {
      availability = when {
        availabilityByVersion == TelepresenceAvailability.AVAILABLE &&
        availability == TelepresenceAvailability.CONNECTED -> availability
        else -> availabilityByVersion
      }
      return
    }

    // Otherwise the executor is asked for its status, giving CONNECTED or falling back to
    // AVAILABLE.
    availability = when {
      executor.isStatusConnected() -> TelepresenceAvailability.CONNECTED
      else -> availabilityByVersion
    }
  }

  suspend fun refreshInterceptionsList() {
    // Clearing first drops entries from an earlier namespace or connection. When not connected,
    // the list stays empty.
    interceptions.clear()
    if (availability == TelepresenceAvailability.CONNECTED) {
      interceptions.getValue()
    }
  }

  /**
   * Creates interception and notifies user
   */
  fun launchInterceptionCreation(workload: KubernetesObject,
                                 options: TelepresenceInterceptOptions) {
    processCoroutineScope.launch {
      val result = createInterception(workload, options)
      if (result.isFailure) {
        LOG.warn("Couldn't create interception for the reason: ${result.reason}")
      }
    }
  }

  /**
   * Creates interception and does not show any popup to user
   */
  suspend fun createInterception(workload: KubernetesObject,
                                 options: TelepresenceInterceptOptions): TelepresenceResult<TelepresenceObject> {
    // The !! throws when the workload has no metadata name.
    val workloadName = workload.metadata.name!!
    return createInterception(workloadName, options)
  }

  suspend fun createInterception(workloadName: String,
                                 options: TelepresenceInterceptOptions): TelepresenceResult<TelepresenceObject> {
    val exitCode = executor.startInterception(workloadName, options)
    // A nonzero exit code returns a failure without refreshing the list.
    if (exitCode != 0) {
      return TelepresenceResult.failure(
        TelepresenceProblem.CustomException(IllegalStateException("Interception creation failed with exit code $exitCode")))
    }
    refreshInterceptionsList()
    // The list is refreshed above, and the first interception whose workload equals the given name
    // is returned.
    val interception = interceptions.getValue().find { it.workload == workloadName }
    return if (interception == null) {
      TelepresenceResult.failure(TelepresenceProblem.CustomException(IllegalStateException("Newly created interception not found")))
    }
    else {
      TelepresenceResult.success(interception)
    }
  }

  /**
   * Connects to the cluster and provides notification about errors
   */
  fun launchConnectionToCluster() {
    processCoroutineScope.launch {
      val exitCode = connectToCluster(TelepresenceOutputCommands.PfeHandler(apiModel))
      if (exitCode != 0) {
        LOG.warn("Couldn't connect to cluster. ExitCode = $exitCode")
      }
    }
  }

  /**
   * Connects to the cluster without any notifications
   */
  suspend fun connectToCluster(processFlowEventHandler: suspend (ProcessFlowEvent) -> Unit): Int {
    val exitCode = when (availability) {
      // Only the DEAMON_NOT_STARTED state passes the extra true argument to connect.
      TelepresenceAvailability.DEAMON_NOT_STARTED -> executor.connect(processFlowEventHandler, true)
      else -> executor.connect(processFlowEventHandler)
    }
    // Availability is recomputed with a connection check before the list is refreshed, because
    // refreshInterceptionsList loads entries only when the state is CONNECTED. The exit code is
    // returned whatever the outcome.
    updateAvailability()
    refreshInterceptionsList()
    if (availability == TelepresenceAvailability.CONNECTED) {
      selectInterceptions()
    }
    return exitCode
  }

  private fun selectInterceptions() {
    // Asks navigation listeners to show the interception resources for the current context.
    project
      .messageBus.syncPublisher(KubernetesNavigationManager.TOPIC)
      .navigate(apiModel, KubernetesResourceNavigationData(
        KubernetesEntity.TelepresenceInterception.kind,
        apiModel.currentContext))
  }

  fun quit() {
    // Runs asynchronously, then rechecks availability so the flow reflects the disconnect.
    processCoroutineScope.launch {
      executor.quit()
      updateAvailability()
    }
  }

  fun launchTrafficManagerInstallation(upgrade: Boolean) {
    // The usage event is logged before the command runs, so it is recorded even when installation
    // fails.
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(apiModel.project, "telepresence-install-traffic-manager")
    processCoroutineScope.launch {
      val exitCode = installTrafficManager(upgrade)
      if (exitCode != 0) {
        LOG.warn("Failed to install Traffic Manager. ExitCode = $exitCode")
      }
    }
  }

  suspend fun installTrafficManager(upgrade: Boolean): Int {
    val exitCode = executor.installTrafficManager(upgrade)
    return exitCode
  }

  suspend fun list(): TelepresenceObjectList {
    // In all-namespaces mode, an empty list is returned without calling the executor.
    if (apiModel.isAllNamespaces) {
      return TelepresenceObjectList.empty()
    }
    val list = executor.list()
    return TelepresenceObjectList.wrap(list)
  }

  suspend fun delete(resource: TelepresenceObject): String {
    // error() throws IllegalStateException when the interception has no interceptName.
    val id = resource.interceptName ?: error("Can't delete interception without id")
    return executor.leaveInterception(id)
  }
}
