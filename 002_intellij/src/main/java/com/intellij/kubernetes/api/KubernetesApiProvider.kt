package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.kubernetes.api.settings.FileTypeOverrider
import com.intellij.kubernetes.api.settings.KubeConfig
import com.intellij.kubernetes.api.settings.KubeConfigPathProvider
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.api.settings.KubernetesApiSettings
import com.intellij.kubernetes.api.settings.allApiSettings
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.util.SyncPublisher
import com.intellij.kubernetes.util.asFlow
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.SerializablePersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ultimate.PluginVerifier
import com.intellij.util.concurrency.annotations.RequiresReadLockAbsence
import com.intellij.util.containers.headTail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.VisibleForTesting
import java.util.concurrent.ConcurrentHashMap

/**
 * Project level service as registry for contexts, configuration corresponding api model(s) as well
 * as configuration management.
 *
 * Use [configuredContexts] to just hold contexts states.
 * Use [getExistingContexts] to retrieve existing api models
 */
@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "KubernetesApiProvider", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class KubernetesApiProvider(internal val project: Project, parentCoroutineScope: CoroutineScope) :
  SerializablePersistentStateComponent<KubernetesApiProvider.PersistentState>(
    PersistentState()
  ),
  CheckedDisposable {

  private val coroutineScope: CoroutineScope = parentCoroutineScope.childScope("k8s.apiProvider")
  private val _apiModels = ConcurrentHashMap<Context, KubernetesApiModel>()
  private val _isRefreshingFlow: MutableStateFlow<RefreshingFlowState> = MutableStateFlow(Refreshed)
  /**
   * Boolean view for the UI. InProgressOnlyUpdatingNamespacesLeft also counts as refreshing.
   */
  private val _isRefreshingFlowBoolean = _isRefreshingFlow.map { state ->
    state !is Refreshed
  }.stateIn(coroutineScope, SharingStarted.Eagerly, false)
  internal val isRefreshingFlow: StateFlow<Boolean> = _isRefreshingFlowBoolean
  internal val isRefreshing: RefreshingFlowState get() = _isRefreshingFlow.value
  private val _actualStatePublisher = SyncPublisher<State>()
  internal val actualStateChanged: SyncPublisher.Event<State> = _actualStatePublisher.event
  private val actualStateFlow = actualStateChanged.asFlow()
    .stateIn(coroutineScope, SharingStarted.Eagerly, State.DEFAULT)
  internal val actualState: State get() = actualStateFlow.value

  /**
   * No replay and unbounded buffer: late subscribers miss earlier models, but tryEmit never fails
   * for lack of room.
   */
  private val _apiModelAdded: MutableSharedFlow<KubernetesApiModel> = MutableSharedFlow(0, Integer.MAX_VALUE)
  @ApiStatus.Internal
  val apiModelAdded: SharedFlow<KubernetesApiModel> = _apiModelAdded.asSharedFlow()
  private val _apiModelRemoved: MutableSharedFlow<KubernetesApiModel> = MutableSharedFlow(0, Integer.MAX_VALUE)
  internal val apiModelRemoved: SharedFlow<KubernetesApiModel> = _apiModelRemoved.asSharedFlow()

  /**
   * Refreshing state of [KubernetesApiProvider]
   */
  sealed class RefreshingFlowState
  data object Refreshed : RefreshingFlowState() {

    override fun toString(): String {
      return "Refreshed"
    }
  }
  data object InProgress : RefreshingFlowState() {

    override fun toString(): String {
      return "InProgress"
    }
  }
  data object InProgressOnlyUpdatingNamespacesLeft : RefreshingFlowState() {

    override fun toString(): String {
      return "InProgressOnlyUpdatingNamespacesLeft"
    }
  }

  init {
    PluginVerifier.verifyUltimatePlugin()

    // refresh the configuration whenever the kubectl path changes
    val settings = ApplicationManager.getApplication().messageBus.connect(coroutineScope)
    settings.subscribe(KubernetesApiGlobalSettings.TOPIC, object : KubernetesApiGlobalSettings.Listener {
      override fun onKubectlPathChanged(oldPath: String?, newPath: String?) {
        refreshConfiguration()
      }
    })
  }

  @Serializable
  data class PersistentState(
    val configuredContexts: Set<Context> = setOf(),
    @ApiStatus.ScheduledForRemoval
    @SerialName("contexts") val rawContexts: Set<RawContext> = setOf(),
    /**
     * Set once the legacy contexts migration from [KubernetesApiProjectPersistence] has run,
     * so that it runs only once.
     */
    @ApiStatus.ScheduledForRemoval
    val isMigrated: Boolean = false
  )

  override fun dispose() {
    coroutineScope.cancel()
  }

  override fun isDisposed(): Boolean {
    // Disposal cancels the scope, so a cancelled scope counts as disposed.
    return coroutineScope.isActive.not()
  }

  private fun initializeState(state: State) {
    // Runs only for the first loaded state. Later refreshes publish a new state without re-adding
    // or removing configured contexts here.
    if (actualState != State.DEFAULT) return
    // The legacy branch runs once, then isMigrated is set. It restores the single context of the
    // old project persistence. An empty namespace stands for all namespaces, and without a stored
    // namespace the context keeps its own. The old persistence is cleared even when its context no
    // longer exists.
    if (isMigrated.not()) {
      // legacy migration if needed
      val projectPersistence = KubernetesApiProjectPersistence.getInstance(project)
      val anyContext = state.findContextByName(projectPersistence.state.context)
      if (anyContext != null) {
        anyContext.currentNamespace = if (projectPersistence.state.isAllNamespaces) {
          ""
        } else {
          projectPersistence.state.namespace ?: anyContext.currentNamespace
        }
        addContextImpl(anyContext)
      }
      projectPersistence.cleanState()
      isMigrated = true
    } else {
      // migrate raw contexts, then add the available contexts and remove the unavailable ones
      configuredContexts += (rawContexts.mapNotNull { state.findContextByName(it.name )})
      rawContexts = setOf()
      // Iterates the set taken before the loop; addContextImpl and removeContextImpl reassign
      // configuredContexts rather than mutate this set.
      configuredContexts.forEach {
        if(state.availableContexts.contains(it)) {
          addContextImpl(it)
        }
        else {
          removeContextImpl(it, state)
        }
      }
    }
  }

  /**
   * Returns the model for the context referenced in the project settings,
   * initialized if necessary. Throws the error of the configuration if loading failed.
   */
  internal suspend fun findModelForEditor(): KubernetesApiModel? {
    val state = initIfNecessary()
    state.throwable?.also { throw it }
    return findModel()
  }

  /**
   * returns a corresponding model or null. Might be unsuccessful if [KubernetesApiProvider] is not initialized.
   */
  internal fun findModel(context: Context? = KubernetesProjectSettings.getInstance(project).context): KubernetesApiModel? {
    if (context == null) return null
    // A miss is logged as an error, with the context compared field by field against any loaded
    // context of the same name, because Context equality depends on more than the name.
    return _apiModels[context].also {
      if (it == null) {
        val sameNameElement = _apiModels.keys.firstOrNull { c -> c.name == context.name }
        LOG.error(
          """failed to find model for context '${context.name}' among ${_apiModels.keys.map { c -> c.name }}, """ +
              """configuration contexts are: ${actualState.configuration?.contexts?.keys}, """ +
              """known contexts instances are: ${actualState.availableContexts.map { it.name }}, """ +
              """configured contexts are ${configuredContexts.map { it.name }}. """ +
              """sameNameElement equals (kubeConfigUrl = ${sameNameElement?.kubeConfigUrl?.equals(context.kubeConfigUrl)}, """ +
              """originalNamespace = ${sameNameElement?.originalNamespace?.equals(context.originalNamespace)}, """ +
              """clusterPath = ${sameNameElement?.clusterPath?.equals(context.clusterPath)})""",
          Attachment(
            "contexts.txt",
            "1:$context\n2:$sameNameElement"
          )
        )
      }
    }
  }

  /**
   * set of actually configured contexts. To retrieve
   * the api models from this set use [findModel].
   *
   * Changes of the referenced kubeconfig files are published
   * to [KubernetesApiProjectSettings.TOPIC].
   */
  internal var configuredContexts: Set<Context>
    get() {
      return state.configuredContexts
    }
    set(value) {
      // Listeners are told only when the set of referenced kubeconfig files changes, not on every
      // change of contexts. Insertion order is kept, but the comparison uses set equality.
      val oldFiles = toFiles(configuredContexts)
      updateState { it.copy(configuredContexts = value) }
      val newFiles = toFiles(value)
      if(oldFiles != newFiles) {
        project.messageBus.syncPublisher(KubernetesApiProjectSettings.TOPIC).onKubeConfigPathChanged(oldFiles, newFiles)
      }
    }

  private var rawContexts: Set<RawContext>
    get() {
      return state.rawContexts
    }
    set(value) {
      updateState { it.copy(rawContexts = value) }
    }

  private var isMigrated: Boolean
    get() {
      return state.isMigrated
    }
    set(value) {
      updateState { it.copy(isMigrated = value) }
    }

  class State(
    @VisibleForTesting
    internal val configuration: ContextsConfiguration?,
    val throwable: Throwable? = null) {
    companion object {
      /**
       * DEFAULT means not loaded yet. It holds a throwable so findModelForEditor throws when it
       * reads it, and code compares against this very instance.
       */
      val DEFAULT = State(configuration = null, throwable = IllegalStateException("Default state"))
    }

    val availableContexts: Set<Context>
      get() = if (throwable == null) configuration!!.contexts.values.toSortedSet() else setOf()

    @VisibleForTesting
    internal fun findContextByName(contextName: String?): Context? {
      // Returns null for failed or DEFAULT states instead of touching the null configuration.
      return if (throwable == null && contextName != null) configuration!!.contexts.getOrDefault(contextName, null) else null
    }
  }

  /**
   * Retrieves a set of all known kubernetes configuration files.
   * These contains:
   * - the files at the default kubeconfig paths
   * - the vfs files from [KubernetesApiSettings]
   * - the files held as a [Context.kubeConfigFile]
   */
  internal fun getKubeConfigFiles(): Set<VirtualFile> {
    val result = mutableSetOf<VirtualFile>()
    // 1. add default files
    KubeConfigPathProvider.getService().defaultPaths.forEach { path ->
      VirtualFileManager.getInstance().findFileByNioPath(path)?.also { result.add(it) }
    }
    // 2. add from project settings
    project.allApiSettings().forEach { settings ->
      result.addAll(settings.configFiles)
    }
    // 3. add configured contexts files
    configuredContexts.forEach {
      it.kubeConfigFile?.also { result.add(it) }
    }
    return result
  }

  /**
   * returns all existing model
   */
  internal fun getApiModels(): Collection<KubernetesApiModel> {
    return _apiModels.values
  }

  /**
   * Reads configuration from given files and returns [ContextsConfiguration].
   * Any read exceptions will be returned together with the [ContextsConfiguration]
   */
  internal suspend fun readConfiguration(kubeConfigFiles: Set<VirtualFile>): Pair<ContextsConfiguration, List<Exception>> {
    // Waits until the project's documents are committed, so unsaved kubeconfig edits are included.
    return constrainedReadAction(ReadConstraint.withDocumentsCommitted(project)) {
      readConfigurationFrom(kubeConfigFiles)
    }
  }

  /**
   * Returns the contexts of all loaded api models.
   */
  fun getExistingContexts(): Set<Context> {
    return _apiModels.keys
  }

  /**
   * Error thrown while loading configuration
   */
  val throwable: Throwable?
    get() {
      return actualState.throwable
    }

  /**
   * initialize all kubernetes contexts
   */
  @RequiresReadLockAbsence
  internal suspend fun initIfNecessary(): State {
    val state = actualState
    return if (state != State.DEFAULT) {
      state
    } else {
      refreshConfigurationImpl()
    }
  }

  /**
   * applies the given operation to the contexts asynchronously
   * and returns the resulting api models
   */
  private fun applyContexts(contexts: Collection<Context>, operation: (Context) -> KubernetesApiModel?): Deferred<Set<KubernetesApiModel>> =
      coroutineScope.async {
      contexts.mapNotNull { context ->
        operation(context)
      }.toSet()
    }

  internal fun addContexts(contexts: Collection<Context>): Deferred<Set<KubernetesApiModel>> =
    applyContexts(contexts) { addContextImpl(it) }

  private fun addContextImpl(context: Context): KubernetesApiModel? {
    var added = false
    // The factory runs only when the key is absent, so added tells whether this call created the
    // model. An existing model is reused and is not registered or announced again.
    val apiModel = _apiModels.computeIfAbsent(context) {
      added = true
      KubernetesApiModel(this, it)
    }

    // auto connect
    val connectedClusters = KubernetesApiGlobalSettings.getInstance().connectedClusters
    val connectedContexts = apiModel.currentContext
    if (connectedClusters.contains(connectedContexts)) {
      apiModel.coroutineScope.launch {
        apiModel.connect()
      }
    }

    if (!added) {
      LOG.info("No model added for context: $context")
      return null
    }

    // The model is disposed with this provider, or earlier by removeContextImpl.
    Disposer.register(this@KubernetesApiProvider, apiModel)
    // Clears the context stored in project settings whenever a model is added or removed.
    KubernetesProjectSettings.getInstance(project).context = null
    configuredContexts += context
    // The added and removed flows have unlimited buffer and no replay, so tryEmit should not fail.
    // check makes a failed emit throw instead of dropping the event silently.
    check(_apiModelAdded.tryEmit(apiModel))
    LOG.info("Model added: $apiModel")
    return apiModel
  }

  internal fun removeContexts(contexts: Collection<Context>): Deferred<Set<KubernetesApiModel>> =
    applyContexts(contexts) { removeContextImpl(it) }

  private fun removeContextImpl(context: Context, state: State = actualState): KubernetesApiModel? {
    // The context is dropped from the persisted set even when no model exists for it.
    configuredContexts -= context
    val existingContext = _apiModels[context]
    if (existingContext == null) {
      LOG.info("No model removed for context: $context")
      return null
    }
    KubernetesProjectSettings.getInstance(project).context = null
    // The model is disposed before it leaves the map. remove(key, value) removes only this
    // instance, not a model put in its place meanwhile.
    Disposer.dispose(existingContext)
    _apiModels.remove(context, existingContext)
    check(_apiModelRemoved.tryEmit(existingContext))
    LOG.info("Model removed: $existingContext")
    return existingContext
  }

  /**
   * reads the configuration files and rebuild api models accordingly to the file changes
   */
  internal fun refreshConfiguration(): Deferred<State> {
    return coroutineScope.async {
      refreshConfigurationImpl()
    }
  }

  @RequiresReadLockAbsence
  private suspend fun refreshConfigurationImpl(): State {
    // Only one refresh runs at a time. A caller that loses the Refreshed to InProgress swap does
    // not start another read; it waits for the first published state that is not DEFAULT, so
    // concurrent callers share one result.
    if (_isRefreshingFlow.compareAndSet(Refreshed, InProgress).not()) {
      return actualStateFlow.first { state -> state != State.DEFAULT }
    }
    LOG.info("Configuration refresh started")
    try {
      val state = try {
        val kubeConfigFiles = getKubeConfigFiles()
        // Refreshes the kubeconfig files in the VFS and overrides their file types before they are
        // read, so the read sees current content.
        KubeConfig.markDirtyAndRefresh(kubeConfigFiles, false)
        ApplicationManager.getApplication().serviceAsync<FileTypeOverrider>()
          .overrideFileTypes(listOf(project), kubeConfigFiles)

        val (configuration, exceptions) = readConfiguration(kubeConfigFiles)
        exceptions.forEach { ex ->
          when (ex) {
            is KubernetesKubeConfigParsingException -> {
              if (ApplicationManager.getApplication().isUnitTestMode) {
                LOG.warn(ex.message)
              } else {
                LOG.error(ex)
              }
            }

            else -> {
              LOG.warnWithDebug("Configuration not loaded: ${ex.message}", ex)
            }
          }
        }

        // Failure is reported only when no context could be read at all. If some files fail but
        // others give contexts, the partial configuration is used. The first exception carries the
        // rest as suppressed ones.
        if(configuration.contexts.isEmpty() && exceptions.isNotEmpty()) {
          val (first, rest) = exceptions.headTail()
          rest.forEach { first.addSuppressed(it) }
          LOG.warn("Configuration not loaded: ${configuration.toStringWithoutSensitiveData()}", first)
          State(configuration = null, first)
        }
        else {
          // success
          LOG.info("Configuration loaded: ${configuration.toStringWithoutSensitiveData()}")
          // The executor gets the file set only when loading succeeded.
          KubectlExecutor.getInstance(project).updateConfiguration(kubeConfigFiles)
          LOG.info("Configuration applied to executor")
          State(configuration)
        }
      }
      catch (e: ProcessNotCreatedException){
        // A missing kubectl is turned into cancellation, so the failure does not surface as an
        // error. No state is published, and actualState stays DEFAULT.
        throw kotlinx.coroutines.CancellationException("kubectl not installed", e)
      }

      initializeState(state)
      // Marks that configuration reading is done before the state is published. The compareAndSet
      // leaves the value alone if it is no longer InProgress.
      _isRefreshingFlow.compareAndSet(expect = InProgress, update = InProgressOnlyUpdatingNamespacesLeft)
      // Published only after initializeState has added and removed models, so listeners of
      // actualStateChanged see the models of the new state.
      _actualStatePublisher.publish(state)
      return state
    } finally {
      // Always reset to Refreshed, even on failure or cancellation, so a later refresh can pass
      // the compareAndSet above instead of waiting forever.
      _isRefreshingFlow.value = Refreshed
      LOG.info("Configuration refresh finished")
    }
  }

  /**
   * reads the configuration file and return the configuration.
   * Throws if any error occurs while processing the configuration.
   */
  internal suspend fun checkConfiguration(file: VirtualFile): ContextsConfiguration {
    return constrainedReadAction(ReadConstraint.withDocumentsCommitted(project)) {
      checkConfigurationFrom(file)
    }
  }

  /**
   * Suspending until [actualState] is not [State.DEFAULT],
   * times out after the registry configured timeout.
   */
  internal suspend fun awaitStateConfigured(): State {
    // The registry value is used as milliseconds. withTimeout throws TimeoutCancellationException
    // when no state arrives in time.
    val timeout = RegistryManager.getInstance().intValue("kubernetes.cluster.default.small.timeout").toLong()
    return withTimeout(timeout) {
      actualStateFlow.first { state -> state != State.DEFAULT }
    }
  }

  override fun toString(): String {
    return "KubernetesApiProvider(configuredContexts=$configuredContexts, existingContexts=${getExistingContexts()})"
  }

  /**
   * Updates the context referenced in project settings with the new value
   */
  var KubernetesProjectSettings.context: Context?
    get() = actualState.findContextByName(contextName)
    set(value) {
      val name = value?.name
      contextName = name
      // The name is stored even when the current state does not know it, and an error is logged.
      if (name != null && actualState.findContextByName(name) == null) {
        LOG.error("failed to set contexts to '${name}', configuration contexts are: " +
        "${actualState.configuration?.contexts?.keys}, " +
        "known contexts instances are: ${actualState.availableContexts.map { it.name }}, " +
        "configured contexts are ${configuredContexts.map { it.name }}")
      }
    }

  companion object {
    fun getInstance(project: Project): KubernetesApiProvider = project.service<KubernetesApiProvider>()

    suspend fun getInstanceAsync(project: Project): KubernetesApiProvider =
      (project as ComponentManagerEx).getServiceAsync(KubernetesApiProvider::class.java)

    private fun toFiles(contexts: Set<Context>): Set<VirtualFile> =
      contexts.mapNotNull { context -> context.kubeConfigFile }.toCollection(LinkedHashSet())
  }
}
