/*
 * Holds the connection state, namespace choice and cached resource lists for one Kubernetes
 * context, and sends commands to the cluster through a kubectl executor. Changes to the cluster
 * status start or stop the watches of every StateFlowValue in resourcesByEntity. Events from the
 * namespace list update the set of known namespaces, and provider or settings changes revalidate
 * the namespace and clear stale caches. Every executor call first waits for the provider to be
 * configured, and every background job runs in one child scope, so cancelling it in dispose ends
 * them all.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.KubernetesWatchApiStatistics
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.telepresence.TelepresenceModel
import com.intellij.kubernetes.util.DefaultStopState
import com.intellij.kubernetes.util.FailedException
import com.intellij.kubernetes.util.StateFlowValue
import com.intellij.kubernetes.util.ValueChangedEvent
import com.intellij.kubernetes.util.ValueClearedEvent
import com.intellij.kubernetes.util.WatchStatusChangedEvent
import com.intellij.kubernetes.util.WatchStoppedWithException
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.execution.withTempPath
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.kubernetes.view.ui.actions.removeClusterConnectionFromSetting
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.messages.Topic
import io.ktor.client.HttpClient
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Namespace
import io.kubernetes.client.openapi.models.V1Pod
import java.io.FileOutputStream
import java.nio.file.Path
import java.util.TreeSet
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlin.jvm.internal.Ref

class KubernetesApiModel(
  internal val apiProvider: KubernetesApiProvider,
  parentCoroutineScope: CoroutineScope,
  internal val currentContextObject: Context,
) : CheckedDisposable {

  /**
   * Cancelling this scope in dispose ends every coroutine the model launched, and isDisposed
   * reports its activity.
   */
  private val _coroutineScope = parentCoroutineScope.childScope("k8s.model")

  /**
   * Has no replay, so collectors only see namespaces emitted after they subscribe; the unbounded
   * buffer means emit never waits for slow collectors.
   */
  private val _namespaceFlow = MutableSharedFlow<String?>(extraBufferCapacity = Int.MAX_VALUE)
  internal val namespaceFlow = _namespaceFlow.asSharedFlow()

  /**
   * Connecting compares equal to any Connecting, including Reconnecting, so both this flow's
   * conflation and compareAndSet treat the two as the same status.
   */
  internal val clusterStatus = MutableStateFlow<ClusterStatus>(NotConnected)

  init {
    _coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      clusterStatus.collectLatest { status -> clusterStatusChanged(status) }
    }
  }

  /**
   * Holds one StateFlowValue per entity, created lazily by getResource; computeIfAbsent keeps
   * concurrent callers from building two values for the same entity.
   */
  internal val resourcesByEntity: ConcurrentHashMap<KubernetesEntity<out KubernetesObject, *>, StateFlowValue<out KubernetesObject, *>> = ConcurrentHashMap()

  init {
    // Called when the CoroutineScope gets cancelled
    _coroutineScope.launch {
      _coroutineScope.coroutineContext.job.join()
    }.let {
      // The join cannot finish normally, because the scope's job waits for this child, so the
      // completion handler runs only once the scope is cancelled.
      it.invokeOnCompletion {
        stopWatchingAllResources()
      }
    }
  }

  internal val watchApiUsageStatistic = KubernetesWatchApiStatistics()
  /**
   * Has no replay and an unbounded buffer: tryEmit always succeeds, and events sent before anyone
   * collects are dropped.
   */
  internal val watchingUpdatesFlow = MutableSharedFlow<WatchStatusChangedEvent>(extraBufferCapacity = Int.MAX_VALUE)

  init {
    _coroutineScope.launch {
      withContext(Dispatchers.IO) {
        // Runs the first refresh off the caller's thread, filling the namespace list and choosing
        // the request namespace.
        loadResources()
      }
    }
  }

  /**
   * Shares the model's scope and is disposed together with the model.
   */
  internal val telepresenceModel = TelepresenceModel(this, _coroutineScope).also {
    Disposer.register(this, it)
  }

  /**
   * This is the same StateFlowValue stored in resourcesByEntity for Namespace; its events feed
   * _knownNamespacesList below.
   */
  private val knownNamespacesStateFlowValue = getResource(KubernetesEntity.Namespace)
  /**
   * Null means no namespace list is known or it was cleared; until then only the context's current
   * namespace is known, e.g. "dev" gives {"dev"}.
   */
  private val _knownNamespacesList = AtomicReference(
    currentContextObject.currentNamespace?.let { currentNamespace -> setOf(currentNamespace) }
  )

  init {
    // refresh namespace for current context, when actual state changes
    apiProvider.actualStateChanged.subscribe(_coroutineScope) {
      validateNamespaceAndRefresh(true)
    }

    ApplicationManager.getApplication().messageBus.connect(_coroutineScope).subscribe(KubernetesApiGlobalSettings.TOPIC, object : KubernetesApiGlobalSettings.Listener {
      override fun onNamespacesChanged(oldNamespaces: Set<String>, newNamespaces: Set<String>) {
        // getKnownNamespaces rereads the settings on every call; only the cached cluster list has
        // to be dropped here.
        knownNamespacesStateFlowValue.clear()
      }
    })

    _coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      // DefaultStopState is skipped, and distinctUntilChanged keeps an event equal to the previous
      // one from notifying listeners twice.
      knownNamespacesStateFlowValue.eventFlow.filterIsInstance<Any>().filter { event -> event != DefaultStopState }.distinctUntilChanged().collectLatest { event -> namespaceStateChanged(event) }
    }
  }

  internal val proxy = KubernetesProxy()

  val ktorClient: HttpClient = createKtorClient()
  /**
   * Failures of the create, apply and delete jobs are passed to the notification manager's
   * exception handler.
   */
  private val commandCoroutineScope = _coroutineScope.childScope("k8s.model.commands",
    KubernetesNotificationManager.getInstance(project).exceptionHandler)

  val project: Project get() = apiProvider.project

  val coroutineScope: CoroutineScope get() = _coroutineScope

  internal suspend fun awaitClusterConfiguredAndGetExecutor(): KubectlExecutor {
    apiProvider.awaitStateConfigured()
    return KubectlExecutor.getInstanceAsync(project)
  }

  fun getNamespaceForRequest() = currentContextObject.currentNamespace
  /**
   * The context is removed before its namespace changes and added back afterwards, so
   * configuredContexts receives it as a fresh entry carrying the new namespace.
   */
  private fun setNamespaceForRequest(value: String?) {
    apiProvider.configuredContexts -= currentContextObject
    currentContextObject.currentNamespace = value
    apiProvider.configuredContexts += currentContextObject
  }

  internal fun isWatchingForSomeResource() = resourcesByEntity.any { (_, resources) -> resources.isWatching() }

  fun startCollectionWatchingUpdateFlow(action: suspend () -> Unit) {
    coroutineScope.launch {
      watchingUpdatesFlow.collect { action() }
    }
  }

  fun emitWatchStatusUpdatedEvent(event: WatchStatusChangedEvent) {
    watchingUpdatesFlow.tryEmit(event)
  }

  /**
   * Telepresence interceptions belong to telepresenceModel and are never put into
   * resourcesByEntity. The unchecked casts rely on each map entry being built from the same entity
   * it is stored under.
   */
  internal inline fun <reified T : KubernetesObject, reified L : KubernetesListObject> getResource(entity: KubernetesEntity<T, L>): StateFlowValue<T, L> =
    if (entity == KubernetesEntity.TelepresenceInterception) {
      @Suppress("UNCHECKED_CAST")
      telepresenceModel.interceptions as StateFlowValue<T, L>
    }
    else {
      @Suppress("UNCHECKED_CAST")
      resourcesByEntity.computeIfAbsent(entity) {
        // Events of every new value are counted in watchApiUsageStatistic for the model's
        // lifetime.
        StateFlowValue(project, entity, this@KubernetesApiModel) { getResourceValue(entity) }
          .also { resources ->
            coroutineScope.launch { resources.eventFlow.collect(watchApiUsageStatistic) }
            // All NamespaceState.NamespaceList changes should be processed always,
            // independently of watching namespaces or not
            if (isConnected() && entity.type.java == V1Namespace::class.java) {
              resources.scheduleStartWatching()
            }
          }
      }
        as StateFlowValue<T, L>

    }

  /**
   * Example: cluster namespaces {"a"}, settings {"b"} and original namespace "default" give {"a",
   * "b", "default"}.
   */
  internal fun getKnownNamespaces(): Set<String> =
    _knownNamespacesList.get().orEmpty() + getConfiguredNamespaces()

  /**
   * The namespace collector in init filters DefaultStopState out, so this does not reset the known
   * namespaces.
   */
  internal fun prepareResourcesForWatching() {
    resourcesByEntity.forEach { (_, resources) -> resources.eventFlow.tryEmit(DefaultStopState) }
  }

  internal fun stopWatchingAllResources() {
    resourcesByEntity.forEach { (_, resources) -> resources.scheduleStopWatching() }
  }

  /**
   * Restarts every cached resource, not only the ones that were being watched before.
   */
  private fun startWatchingAllResources() {
    resourcesByEntity.forEach { (_, resources) -> resources.scheduleRestartWatching() }
  }

  /**
   * Returns true only if the status moved from Connected to Reconnecting and the running proxy was
   * switched to ProxyStarting with the same job. Any other status leaves everything unchanged and
   * returns false.
   */
  private fun tryPrepareClusterForReconnecting(): Boolean {
    if (!clusterStatus.compareAndSet(Connected, Reconnecting())) {
      logger<KubernetesClusterConnectionManager>().info("Cluster was not connected, reconnecting was skipped")
      return false
    }

    val jobToAwait = proxy.proxyStatus.value
      .let { status -> status as? ProxyRunning }
      ?.job
    // A proxy that is not running, or whose status changed since it was read, ends the connection
    // with FailedToConnect.
    if (jobToAwait == null || !proxy.proxyStatus.compareAndSet(
        expect = ProxyRunning(jobToAwait),
        update = ProxyStarting(jobToAwait))
    ) {
      disconnectCluster(FailedToConnect)
      return false
    }

    return true
  }

  /**
   * The LinkedHashSet keeps the cluster's order, which decides the firstOrNull fallback in
   * computeNamespaceToSet; a namespace without a name throws.
   */
  internal fun getNamespacesNames(list: List<V1Namespace>): LinkedHashSet<String> =
    list.mapTo(LinkedHashSet()) { namespace ->
      namespace.metadata!!.name!!
    }

  fun isConnected(): Boolean = clusterStatus.value == Connected

  /**
   * Stops watching the resources and the proxy of this model and sets the cluster status to
   * [newStatus]; the context is no longer connected at the next start.
   */
  fun disconnectCluster(newStatus: ClusterStatus) {
    // Removes this connection from the saved settings first, so it is not restored on the next
    // start.
    removeClusterConnectionFromSetting(this)
    stopWatchingAllResources()
    // A starting proxy and a running proxy both have their jobs cancelled.
    when (val status = proxy.proxyStatus.value) {
      is ProxyStarting -> status.job.cancel()
      is ProxyRunning -> status.job.cancel()
      ProxyStopped -> Unit
    }
    // Setting the status last runs clusterStatusChanged, which stops the watches again for
    // NotConnected and FailedToConnect.
    clusterStatus.value = newStatus
  }

  override fun dispose() {
    _coroutineScope.cancel()
  }

  override fun isDisposed(): Boolean = !_coroutineScope.isActive

  /**
   * A failure is logged and yields an empty list, so awaiting callers never receive it as an
   * exception.
   */
  internal fun asyncKnownNamespaces(): Deferred<List<V1Namespace>> =
    _coroutineScope.async {
      kotlin.runCatching {
        knownNamespacesStateFlowValue.getValue()
      }
        .onFailure {
          LOG.info("Failed to get namespaces", it)
        }
        .getOrNull()
        .orEmpty()
    }

  /**
   * Global settings come first, then project settings, then the context's original or default
   * namespace; duplicates are merged.
   */
  private fun getConfiguredNamespaces(): Set<String> = linkedSetOf<String>().apply {
    addAll(KubernetesApiGlobalSettings.getInstance().getNamespaces())
    addAll(KubernetesApiProjectSettings.getInstance(project).getNamespaces())
    currentContextObject.originalNamespaceOrDefault?.let(::add)
  }

  /**
   * A resource is cleared only if it is not being watched or its watch stopped with an exception, and its namespacing matches
   * the argument. When isNamespaced is true, the namespace list itself is always cleared.
   */
  private fun clearResources(isNamespaced: Boolean) {
    if (isNamespaced) {
      getResource(KubernetesEntity.Namespace).clear()
    }

    // Resources whose watch is running normally keep their data, since the watch keeps it up to
    // date.
    resourcesByEntity.forEach { (entity, resources) ->
      if (entity.isNamespaced == isNamespaced && (!resources.isWatching() || resources.watchStoppedReasonFlow.value is WatchStoppedWithException)) {
        resources.clear()
      }
    }
  }

  private fun fireSomethingChanged() {
    val messageBus = project.messageBus
    // Nothing is published once the project's message bus is disposed.
    if (messageBus.isDisposed) {
      return
    }
    messageBus
      .syncPublisher(SomethingChangedListener.TOPIC)
      .onSomethingChanged()
  }

  /**
   * A namespace that is not known is ignored without notice, while null (all namespaces) is always
   * accepted. Example: known {"a", "b"} and "c" leaves the namespace unchanged.
   */
  private suspend fun setNamespaceForRequest(namespace: String?, knownNamespaces: Set<String> = getKnownNamespaces()) {
    if (namespace != null && namespace !in knownNamespaces) {
      return
    }
    setNamespaceForRequest(namespace)
    // Namespaced caches hold data for the previous namespace, so they are cleared before listeners
    // are notified.
    clearResources(true)
    fireSomethingChanged()
    // Emitted after the context is updated, so collectors read the new namespace.
    _namespaceFlow.emit(namespace)
  }

  internal suspend fun validateNamespaceAndRefresh(refreshAll: Boolean) {
    try {
      val namespaces = asyncKnownNamespaces().await()
      // Example: cluster ["kube-system", "dev"] and configured {"team"} give {"kube-system",
      // "dev", "team"}.
      val knownNamespaces = getNamespacesNames(namespaces) + getConfiguredNamespaces()
      val namespaceToSet = computeNamespaceToSet(currentContextObject, knownNamespaces)

      clearResources(false)
      if (refreshAll) {
        clearResources(true)
      }
      // When the namespace is unchanged, namespaced caches are still cleared and listeners
      // notified, but no namespace event is emitted.
      if (getNamespaceForRequest() == namespaceToSet) {
        if (!refreshAll) {
          clearResources(true)
        }
        fireSomethingChanged()
        return
      }
      // A changed namespace clears the namespaced caches and emits it on namespaceFlow.
      setNamespaceForRequest(namespaceToSet, knownNamespaces)
    }
    catch (e : CancellationException) {
      // Cancellation is rethrown so the coroutine ends as cancelled instead of being logged as an
      // error.
      throw e
    }
    catch (t : Throwable) {
      LOG.error("Context: $currentContextObject, refreshAll: $refreshAll", t)

      clearResources(false)
      if (refreshAll) {
        clearResources(true)
      }
      // Falls back to all namespaces; the empty set does not matter, because a null namespace
      // skips the known check.
      setNamespaceForRequest(null, TreeSet())
    }
  }

  suspend fun downloadCustomResourceDefinitions(path: Path) {
    download(path) { onOutput ->
      val executor = awaitClusterConfiguredAndGetExecutor()
      executor.downloadCustomResourceDefinitions(currentContextObject, onOutput)
    }
  }

  /**
   * These pod and deployment calls need metadata with both a namespace and a name, or they throw
   * before the executor runs.
   */
  suspend fun streamPodLog(pod: V1Pod, container: V1Container, onProcessReady: (ProcessHandler) -> Unit): Int =
    with(pod.metadata!!) {
      val executor = awaitClusterConfiguredAndGetExecutor()
      executor.streamPodLog(currentContextObject, namespace!!, name!!, container.name, onProcessReady)
    }

  suspend fun downloadPodLog(pod: V1Pod, container: V1Container, logFilePath: Path) {
    download(logFilePath) { onOutput ->
      downloadPodLogTo(pod, container, onOutput)
    }
  }

  suspend fun attachPodConsole(pod: V1Pod, container: V1Container, onProcessReady: (ProcessHandler) -> Unit): Int =
    with(pod.metadata!!) {
      val executor = awaitClusterConfiguredAndGetExecutor()
      executor.attachPodConsole(
        currentContextObject, namespace!!, name!!, container.name, container.stdin == true, container.tty == true, onProcessReady)
    }

  suspend fun runPodShell(pod: V1Pod, container: V1Container, onProcessReady: (ProcessHandler) -> Unit): Int =
    with(pod.metadata!!) {
      val executor = awaitClusterConfiguredAndGetExecutor()
      executor.runPodShell(currentContextObject, namespace!!, name!!, container.name, onProcessReady)
    }

  suspend fun forwardPortsToPod(pod: V1Pod, portForwarding: PortForwarding, onProcessReady: (ProcessHandler) -> Unit): Int =
    with(pod.metadata!!) {
      val executor = awaitClusterConfiguredAndGetExecutor()
      executor.forwardPortsToPod(currentContextObject, KubernetesEntity.Pod, namespace!!, name!!, portForwarding, onProcessReady)
    }

  suspend fun streamDeploymentLog(deployment: V1Deployment, onProcessReady: (ProcessHandler) -> Unit): Int =
    with(deployment.metadata!!) {
      val executor = awaitClusterConfiguredAndGetExecutor()
      executor.streamDeploymentLog(currentContextObject, namespace!!, name!!, onProcessReady)
    }

  suspend fun downloadDeploymentLog(deployment: V1Deployment, logFilePath: Path) {
    download(logFilePath) { onOutput ->
      downloadDeploymentLogTo(deployment, onOutput)
    }
  }

  internal fun scheduleCreate(append: (Appendable) -> Unit) =
    commandCoroutineScope.launch {
      // The YAML written by append goes through a temporary file.
      withTempPath("create", ".yaml") { path -> scheduleCreate(append, path) }
    }

  internal fun scheduleApply(virtualFiles: List<VirtualFile>) =
    commandCoroutineScope.launch {
      scheduleApplyFiles(virtualFiles)
    }

  internal fun scheduleDelete(virtualFiles: List<VirtualFile>) =
    commandCoroutineScope.launch {
      scheduleDeleteFiles(virtualFiles)
    }

  suspend fun downloadOpenApi(path: Path) {
    download(path) { onOutput ->
      val executor = awaitClusterConfiguredAndGetExecutor()
      executor.downloadOpenApi(currentContextObject, onOutput)
    }
  }

  /**
   * Two models for the same context are equal, whichever provider they belong to.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as KubernetesApiModel
    return currentContextObject == other.currentContextObject
  }

  override fun hashCode(): Int = currentContextObject.hashCode()

  override fun toString(): String {
    return "KubernetesApiModel(currentContextObject=$currentContextObject)"
  }

  fun isValid() = apiProvider.throwable == null

  /**
   * Falls back to the class name when the error has no message.
   */
  fun getErrorMessage() = apiProvider.throwable?.let { it.message ?: it::class.java.name }

  val currentContext: String get() = currentContextObject.name

  /**
   * @return name of current namespace set for this context, or the all-namespaces label when none is set
   */
  fun getNamespace() = getNamespaceForRequest() ?: KubernetesBundle.message("KubernetesNamespacedApiHelper.AllNamespaces.namespace")

  /**
   * A null request namespace means every namespace is queried.
   */
  val isAllNamespaces get() = getNamespaceForRequest() == null

  fun scheduleSetNamespace(namespace: String?) =
    _coroutineScope.launch {
      // Must run before the namespace is set, while the status still shows whether the cluster was
      // connected.
      val success = tryPrepareClusterForReconnecting()
      setNamespaceForRequest(namespace, getKnownNamespaces()) // apply desired namespace when failed also

      if (!success) {
        return@launch
      }

      // Reconnects only if the status was Connected and the proxy was running when this was
      // called.
      with(KubernetesClusterConnectionManager) { this@KubernetesApiModel.processTryConnectingToCluster(true) }
    }

  internal suspend fun refresh() = validateNamespaceAndRefresh(false)

  internal fun scheduleRefresh() =
    _coroutineScope.launch {
      refresh()
    }

  /**
   * Creates the parent folders and writes each output chunk to the file as UTF-8 bytes. If writing
   * fails and the block ends with a CancellationException, the write error is rethrown wrapped in
   * FailedException. The stream is closed in every case, and errors on close are only logged at
   * debug level.
   */
  private suspend fun download(path: Path, doDownload: suspend ((String) -> Unit) -> Unit) {
    val file = path.toFile().also {
      it.parentFile.mkdirs()
    }
    val stream = FileOutputStream(file)
    val writeThrowable = Ref.ObjectRef<Throwable>()
    return try {
      try {
        withContext(coroutineContext) {
          doDownload { output ->
            try {
              stream.write(output.toByteArray())
            }
            catch (t: Throwable) {
              writeThrowable.element = t
              throw t
            }
          }
        }
      }
      catch (t: CancellationException) {
        if (writeThrowable.element != null) {
          throw FailedException(writeThrowable.element)
        }
        throw t
      }
    }
    finally {
      try {
        stream.close()
      }
      catch (t: Throwable) {
        LOG.debug(t)
      }
    }
  }

  /**
   * Cluster-wide entities are listed without a namespace; namespaced ones use the request
   * namespace, where null lists all namespaces.
   */
  suspend fun <T : KubernetesObject, L : KubernetesListObject> list(entity: KubernetesEntity<T, L>): L? {
    val executor = awaitClusterConfiguredAndGetExecutor()
    val namespace = if (entity.isNamespaced) getNamespaceForRequest() else null
    return executor.list(currentContextObject, entity, namespace)
  }

  suspend fun <T : KubernetesObject> read(resource: T, entity: KubernetesEntity<T, *>, describe: Boolean = false): String? {
    val executor = awaitClusterConfiguredAndGetExecutor()
    return executor.read(currentContextObject, entity, resource, describe)
  }

  suspend fun <T : KubernetesObject> delete(resource: T, entity: KubernetesEntity<T, *>): String? {
    val executor = awaitClusterConfiguredAndGetExecutor()
    return executor.delete(currentContextObject, entity, resource)
  }

  /**
   * Returns null only when the context has no current namespace or no namespace is known.
   * Otherwise it picks the current namespace if known, else the original or default namespace if
   * known, else the first known one. Example: current "old", known {"dev", "prod"}, original "dev"
   * gives "dev".
   */
  private fun computeNamespaceToSet(context: Context, knownNamespaces: Collection<String>) =
    if (context.currentNamespace != null)
      context.currentNamespace
        ?.takeIf { it in knownNamespaces }
      ?: context
        .originalNamespaceOrDefault
        ?.takeIf { it in knownNamespaces }
      ?: knownNamespaces.firstOrNull()
    else null

  /**
   * Loads the namespaces and the resources of this context once, when the model is created.
   */
  private suspend fun loadResources() = refresh()

  /**
   * Watching starts for every resource once the cluster is connected and stops when it is not;
   * the views are told about every status.
   */
  private fun clusterStatusChanged(status: ClusterStatus) {
    // Connecting and Reconnecting leave the watches as they are.
    when (status) {
      Connected -> startWatchingAllResources()
      NotConnected, FailedToConnect -> stopWatchingAllResources()
      is Connecting -> Unit
    }
    fireSomethingChanged()
  }

  /**
   * Keeps the names of the namespaces last seen in the cluster: a new list replaces them, a cleared
   * one forgets them.
   */
  private fun namespaceStateChanged(event: Any) {
    // Other events are ignored without notifying listeners.
    when (event) {
      is ValueChangedEvent<*> -> _knownNamespacesList.set(getNamespacesNames(event.value.filterIsInstance<V1Namespace>()))
      is ValueClearedEvent -> _knownNamespacesList.set(null)
      else -> return
    }
    fireSomethingChanged()
  }

  sealed class ClusterStatus
  data object Connected : ClusterStatus()
  open class Connecting : ClusterStatus() {
    override fun equals(other: Any?): Boolean = other is Connecting //nulls and non-Connectings are not equal
    /**
     * Every Connecting shares one hash code, which matches the equals above.
     */
    override fun hashCode() = ::Connecting.hashCode()
  }
  /**
   * Equal to any Connecting, so replacing Connecting with Reconnecting in clusterStatus emits
   * nothing.
   */
  class Reconnecting : Connecting()
  data object NotConnected : ClusterStatus()
  data object FailedToConnect : ClusterStatus()

  fun interface SomethingChangedListener {
    fun onSomethingChanged()

    companion object {
      // Project-level topic whose messages are also delivered to child message buses.
      @Topic.ProjectLevel
      @JvmField
      val TOPIC: Topic<SomethingChangedListener> = Topic.create("K8s any changes", SomethingChangedListener::class.java, Topic.BroadcastDirection.TO_CHILDREN)
    }
  }
}
