package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.kubernetes.api.settings.FileTypeOverrider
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
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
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
import com.intellij.openapi.application.constrainedReadAndWriteAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.util.io.NioFiles
import com.intellij.openapi.vfs.readText
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import io.kubernetes.client.util.KubeConfig
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.util.Comparator
import java.util.EnumMap
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import org.yaml.snakeyaml.representer.Representer
import com.intellij.kubernetes.api.config.KubernetesIllegalKindException
import com.intellij.kubernetes.api.settings.markDirtyAndRefresh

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
  internal val actualStateChanged: SyncPublisher.Event<State> = _actualStatePublisher.getEvent()
  private val actualStateFlow = actualStateChanged.asFlow()
    .stateIn(coroutineScope, SharingStarted.Eagerly, State.DEFAULT)
  internal val actualState: State get() = actualStateFlow.value

  /** Whether the contexts have been read once ([initIfNecessary]). */
  internal val initialized: Boolean get() = actualState != State.DEFAULT

  /** The context selected in the project settings, then each one selected after it. */
  internal val selectedContext: Flow<Context?>
    get() = callbackFlow {
      project.messageBus.connect(this).subscribe(KubernetesProjectSettings.TOPIC, object : KubernetesProjectSettings.Listener {
        override fun onContextNameChanged(oldValue: String?, newValue: String?) {
          trySend(KubernetesProjectSettings.getInstance(project).context)
        }
      })
      send(KubernetesProjectSettings.getInstance(project).context)
      awaitClose()
    }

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
    allApiSettings(project).forEach { settings ->
      result.addAll(settings.getConfigFiles())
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
      KubeConfigReader(kubeConfigFiles)()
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

  internal fun addContexts(contexts: Collection<Context>): Deferred<Set<KubernetesApiModel>> = coroutineScope.async {
    // kubectl gets the kubeconfig files of the added contexts before their models connect
    KubectlExecutor.getInstance(project).updateConfiguration(getKubeConfigFiles() + contexts.mapNotNull { it.kubeConfigFile })
    applyContexts(contexts) { addContextImpl(it) }.await()
  }

  private fun addContextImpl(context: Context): KubernetesApiModel? {
    var added = false
    // The factory runs only when the key is absent, so added tells whether this call created the
    // model. An existing model is reused and is not registered or announced again.
    val apiModel = _apiModels.computeIfAbsent(context) {
      added = true
      KubernetesApiModel(this, coroutineScope, it)
    }

    // auto connect
    val connectedClusters = KubernetesApiGlobalSettings.getInstance().connectedClusters
    val connectedContexts = apiModel.currentContext
    if (connectedClusters.contains(connectedContexts)) {
      apiModel.coroutineScope.launch {
        KubernetesClusterConnectionManager.tryConnectToCluster(apiModel)
      }
    }

    if (!added) {
      LOG.info("No model added for context: $context")
      return null
    }

    // The model is disposed with this provider, or earlier by removeContextImpl.
    Disposer.register(this@KubernetesApiProvider, apiModel)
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
    val settings = KubernetesProjectSettings.getInstance(project)
    if (settings.contextName == context.name) settings.context = null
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
        markDirtyAndRefresh(kubeConfigFiles, false)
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
      KubeConfigCheck(file)()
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


internal val LOG: Logger = logger<KubernetesApiProvider>()

/**
 * Contexts are ordered by name, and same-named contexts from different files by the kubeconfig
 * URL, so the ordering is total across files.
 */
internal val contextComparator: Comparator<Context> = Comparator.comparing(Context::name)
  .thenComparing(Context::kubeConfigUrl)

private val defaultConfig = """
      apiVersion: v1
      kind: Config
      clusters: []
      contexts: []
      users: []
      current-context: ""
      preferences: {}
    """.trimIndent()

private fun createYaml(): Yaml {
  val loaderOptions = LoaderOptions().apply {
    // restrict the max allowed config size
    codePointLimit = AdvancedSettings.getInt("kubernetes.config.maxFileSizeMb") * 1024 * 1024
  }
  val dumperOptions = DumperOptions().apply {
    defaultFlowStyle = DumperOptions.FlowStyle.BLOCK
  }
  // SafeConstructor builds only plain maps, lists and scalars, which is what the map-based helpers
  // below expect.
  return Yaml(SafeConstructor(loaderOptions), Representer(dumperOptions))
}

/**
 * @throws java.util.concurrent.CancellationException if the current job or current thread was cancelled
 * @throws KubernetesKubeConfigParsingException if can't read or parse `file` as yaml file, or
 * yaml file has unexpected schema
 * @return root of parsed yaml as a map
 */
@RequiresReadLock
@RequiresBackgroundThread
private fun loadConfiguration(file: VirtualFile, yaml: Yaml = createYaml()): Map<*, *> =
  try {
    file.inputStream.use(yaml::load)
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (t: Throwable) {
    throw KubernetesKubeConfigParsingException(file.url, t)
  }

/**
 * @throws java.util.concurrent.CancellationException if the current job or current thread was cancelled
 * @throws KubernetesKubeConfigParsingException if can't read or parse `kubeConfigFile` as yaml file, or
 * yaml file has unexpected schema
 */
@RequiresReadLock
@RequiresBackgroundThread
internal fun parseAndValidateKubeConfiguration(kubeConfigFile: VirtualFile): ContextsConfiguration =
  try {
    val configuration = loadConfiguration(kubeConfigFile)
    parseKubeConfiguration(configuration, kubeConfigFile.url)
  }
  catch (e: Throwable) {
    // The two domain exceptions pass through unchanged so callers can tell a wrong kind or a
    // missing current context apart from a plain parse failure, which is wrapped with the file
    // URL.
    when {
      e is CancellationException -> throw e
      e is KubernetesContextNotFoundException -> throw e
      e is KubernetesIllegalKindException -> throw e
      else -> throw KubernetesKubeConfigParsingException(kubeConfigFile.url, e)
    }
  }

/**
 * @throws KubernetesIllegalKindException if "kind" is not "Config"
 * @throws KubernetesContextNotFoundException if "current-context" is not present in set of contexts
 */
@RequiresBackgroundThread
private fun parseKubeConfiguration(configuration: Map<*, *>, kubeConfigUrl: String): ContextsConfiguration {
  val clustersList: MutableList<*> = configuration.getAsListSafely(KubeConfigEntity.Clusters)
  val contextsList: MutableList<*> = configuration.getAsListSafely(KubeConfigEntity.Contexts)
  val usersList: MutableList<*> = configuration.getAsListSafely(KubeConfigEntity.Users)

  val clusterPaths = clustersList
    .fold(LinkedHashMap<String, String>()) { acc: LinkedHashMap<String, String>, clusterNode: Any? ->
      val cluster = asMapSafely(clusterNode)
      val clusterName = cluster.getAsNonBlankStringSafely("name") ?: return@fold acc
      val clusterDefinition = cluster.getAsMapSafely(KubeConfigEntity.Clusters)
      val clusterServer = clusterDefinition.getAsNonBlankStringSafely("server") ?: return@fold acc
      val path = clusterServer.toPath() ?: return@fold acc
      acc[clusterName] = path
      acc
    }

  // The kind is checked only after the clusters fold, so a malformed clusters section alone never
  // raises this exception.
  val kind = configuration.getAsNonBlankStringSafely("kind")
  if (kind != "Config") {
    throw KubernetesIllegalKindException(kind, kubeConfigUrl)
  }

  val clusterDefinitions = configuration.associateByName(KubeConfigEntity.Clusters)
  val contextDefinitions = configuration.associateByName(KubeConfigEntity.Contexts)
  val userDefinitions = configuration.associateByName(KubeConfigEntity.Users)
  val existingContexts: Map<String, Context> = contextDefinitions.mapValues { (contextName, contextDefinition) ->
    val clusterName = contextDefinition.getAsNonBlankStringSafely(KubeConfigEntity.Clusters.singularKey)
    val clusterDefinition = clusterName?.let { clusterDefinitions[it] }
    val userName = contextDefinition.getAsNonBlankStringSafely(KubeConfigEntity.Users.singularKey)
    val userDefinition = userName?.let { userDefinitions[it] }
    Context(contextName,
            kubeConfigUrl,
            EnumMap(mapOf(
              KubeConfigEntity.Clusters to clusterDefinition,
              KubeConfigEntity.Contexts to contextDefinition,
              KubeConfigEntity.Users to userDefinition)))
  }

  val currentContextName = configuration.getAsNonBlankStringSafely("current-context")
  val contextNames = existingContexts.keys
  // A blank or missing current-context is accepted; only a named context absent from the contexts
  // section is an error.
  if (currentContextName != null && contextNames.none { it == currentContextName }) {
    throw KubernetesContextNotFoundException(currentContextName, contextNames, kubeConfigUrl)
  }

  return ContextsConfiguration(existingContexts,
                               KubeConfigEx(contextsList.filterNotNull(), clustersList.filterNotNull(), usersList.filterNotNull()).apply {
                                 context = currentContextName
                                 preferences = configuration["preferences"]
                                 file = File(kubeConfigUrl)
                               })
}

/**
 * Adds given kubeconfig `contexts` to the default kubeconfig file, according to
 *
 * 1. the `clusters` section is extended (for each context in `contexts` an entry with a cluster of the same index is added)
 * 2. the `contexts` section is extended (for each context in `contexts` an entry with a context of the same index is added)
 * 3. the `users` section is extended (for each context in `contexts` an entry with a user of the same index is added)
 * 4. other sections and keys are kept untouched, except an empty `current-context`, which is set to the first context name
 *
 * No configs are written or context are created, if there is at least one context with the same name in the target kubeconfig file.
 * A corresponding exception is thrown.
 *
 * @throws KubernetesConflictingContextsFoundException if at least one context name conflict with context name from target kubeconfig file
 */
suspend fun mergeKubeConfigFile(project: Project, contexts: Collection<Context>): Collection<Context> {
  val kubeConfigFile = VirtualFileManager.getInstance()
                         .findFileByNioPath(KubeConfigPathProvider.getDefaultKubeConfigFilePath())
                         ?.let {
                           // An existing but empty file would parse to no map, so it is first
                           // rewritten with the default skeleton before the merge reads it.
                           if (it.readText().isEmpty())
                             fillEmptyConfigFileByDefaultConfig(it, KubernetesApiProvider.getInstance(project))
                           else
                             it
                         }
                       ?: createEmptyConfig(KubeConfigPathProvider.getDefaultKubeConfigFilePath())
                       ?: error("Cannot create default kubeconfig file")

  // Reading, merging and writing happen in one constrained read-and-write action, so the file
  // cannot change between the load and the dump.
  return constrainedReadAndWriteAction(ReadConstraint.withDocumentsCommitted(project)) {
    val yaml = createYaml()
    val configuration = loadConfiguration(kubeConfigFile, yaml).toMutableMap()
    KubeConfigEntity.entries
      .forEach { entity ->
        updateConfiguration(configuration, contexts, kubeConfigFile, entity)
      }

    val currentContext = configuration["current-context"] as? CharSequence
    // Only an absent or empty current-context is filled in, with the first context that has a
    // name, which may be one that already existed rather than one of the new contexts; a non-empty
    // value is kept as is.
    if (currentContext.isNullOrEmpty()) {
      val firstName = configuration.getAsListSafely(KubeConfigEntity.Contexts).asSequence()
        .mapNotNull { (it as? Map<*, *>)?.get("name") }
        .firstOrNull()
      if (firstName != null) {
        configuration["current-context"] = firstName
      }
    }

    // Parsing the merged map before writing means a wrong kind or a current-context that names no
    // context throws here and leaves the file on disk unchanged.
    val contextsConfiguration = parseKubeConfiguration(configuration, kubeConfigFile.url)
    writeAction {
      kubeConfigFile.getOutputStream(this).use { outputStream ->
        outputStream.bufferedWriter().use { writer ->
          yaml.dump(configuration, writer)
        }
      }
      contextsConfiguration.contexts.values
    }
  }
}

private suspend fun createEmptyConfig(path: Path): VirtualFile? {
  return withContext(Dispatchers.IO) {
    // Files.createFile fails if the file already exists, so this path is reached only when the VFS
    // did not find a file at the default path; a file created concurrently in between makes this
    // call throw instead of being overwritten.
    val newConfigFile = Files.createFile(NioFiles.createParentDirectories(path))
    Files.writeString(newConfigFile, defaultConfig)
    writeAction {
      VirtualFileManager.getInstance().refreshAndFindFileByNioPath(newConfigFile)
    }
  }
}

/**
 * fills given [file] by default kubeconfig
 */
private suspend fun fillEmptyConfigFileByDefaultConfig(file: VirtualFile, requestor: Any): VirtualFile {
  writeAction {
    file.getOutputStream(requestor).use { outputStream ->
      outputStream.bufferedWriter().use { writer ->
        writer.write(defaultConfig)
      }
    }
  }
  return file
}

/**
 * updates `entity` key in the `configuration`
 *
 * @param configuration map with target kubeconfig content, values shall be modified in-place
 * @param contexts the list of new contexts, which contents should be added to target kubeconfig file
 * @param kubeConfigFile the target kubeconfig file
 * @param entity type of top-level object in the kubeconfig file (like "clusters", "users" or "contexts")
 */
private fun updateConfiguration(configuration: MutableMap<Any?, Any?>,
                                contexts: Collection<Context>,
                                kubeConfigFile: VirtualFile,
                                entity: KubeConfigEntity) {
  val entityDefinitions = configuration.associateByName(entity)
  val entityNodes = configuration.getAsListSafely(entity)

  for (context in contexts) {
    val contextName = context.name
    // The check runs per entity, so a name clash in clusters, contexts or users aborts the merge
    // before anything is written; earlier entities may already be appended to the in-memory map,
    // but that map is discarded with the exception.
    if (entityDefinitions[contextName] != null) {
      throw KubernetesConflictingContextsFoundException(contextName, kubeConfigFile.url, context.kubeConfigUrl)
    }

    // A context may hold no definition for this entity at all, or an explicit null, so both cases
    // become an empty map, and the copy keeps the merged file from sharing mutable maps with the
    // source context.
    val newEntityDefinitions = (context.definitions.getOrDefault(entity, emptyMap()) ?: emptyMap()).toMutableMap()
    val entityNode = LinkedHashMap<Any?, Any?>()
    if (entity.nameFirst) {
      // For the entity that puts the name first, the entry is named after the context's "user"
      // reference, falling back to the context name, so the context entry still resolves to it
      // after the merge.
      val user = context.definitions[KubeConfigEntity.Contexts]?.get("user") ?: contextName
      entityNode["name"] = user
    }
    entityNode[entity.singularKey] = newEntityDefinitions
    if (!entity.nameFirst) {
      entityNode["name"] = contextName
    }
    entityNodes.add(entityNode)
  }
}

/**
 * @receiver parsed kubeconfig snakeyaml Map
 * @return kubeconfig elements of given `entity` type from given kubeconfig snakeyaml Map, present in `configuration`,
 * grouped by unique element identifiers (value of "name" sub-key)
 */
private fun Map<*, *>.associateByName(entity: KubeConfigEntity): Map<String, Map<Any, Any?>> {
  return getAsListSafely(entity)
    .fold(LinkedHashMap<String, Map<Any, Any?>>()) { acc, node ->
      val entityNode = asMapSafely(node)
      // Entries without a non-blank name are dropped, and a later duplicate name replaces the
      // earlier one while keeping its original position.
      val name = entityNode.getAsNonBlankStringSafely("name") ?: return@fold acc
      val entityDefinition = entityNode.getAsMapSafely(entity)
      acc[name] = entityDefinition
      acc
    }
    .toMap()
}

/**
 * Checks the `users` section of a kubeconfig and returns all KubePlugins included in the list that need to be installed
 * to use this kubeconfig.
 *
 * @param users list of the `users` section of a kubernetes config
 */
fun detectNotInstalledAuthPluginsInConfig(users: List<Any>): List<KubePlugin> {
  val knownPlugins = listOf(
    KubePlugin("aws-iam-authenticator", "aws-iam-authenticator", emptyList(), null, "aws-iam-authenticator"),
    KubePlugin("gcloud", "gcloud", listOf("auth", "print-access-token"), null, "google-cloud-sdk"),
    KubePlugin("az", "az", listOf("account", "get-access-token"), null, "az"),
    KubePlugin("kubelogin", "kubectl", listOf("oidc-login", "get-token"), null, "kubectl-oidc_login"),
    KubePlugin("dex-k8s-authenticator", "dex-k8s-authenticator", emptyList(), null, "dex-k8s-authenticator")
  )
  val installedPlugins = ArrayList<KubePlugin>()
  for (user in users) {
    // Entries with an unexpected shape, or an exec without both a command and an args list, are
    // skipped instead of failing the whole scan.
    if (user !is Map<*, *>) continue

    val userObject = user["user"] as? Map<*, *> ?: continue
    val exec = userObject["exec"] as? Map<*, *> ?: continue
    val command = exec["command"] as? String ?: continue
    val args = exec["args"] as? List<*> ?: continue

    for (knownPlugin in knownPlugins) {
      // The listed args are a subset match, so extra arguments or a different order in the config
      // still count as a match; a user matching several plugins adds each of them.
      if (command == knownPlugin.command && args.containsAll(knownPlugin.args)) {
        installedPlugins += knownPlugin
      }
    }
  }

  return installedPlugins
}


internal fun String.toPath(): String? =
  try {
    // An empty path after parsing counts as no path, so callers get null the same way as for a
    // malformed URL.
    URL(this).path.takeUnless { it.isBlank() }
  }
  catch (e: MalformedURLException) {
    LOG.warnWithDebug("Unable to parse cluster server URL: $this", e)
    null
  }

internal fun Map<*, *>.getAsNonBlankStringSafely(key: String): String? =
  asNonBlankStringSafely(get(key))

private fun Map<*, *>.getAsMapSafely(entity: KubeConfigEntity): Map<Any, Any?> =
  asMapSafely(get(entity.singularKey))

private fun Map<*, *>.getAsListSafely(entity: KubeConfigEntity): MutableList<Any> =
  asListSafely(get(entity.pluralKey))

private fun asNonBlankStringSafely(yamlNode: Any?): String? =
  asStringSafely(yamlNode)?.takeIf { it.isNotBlank() }

private fun asStringSafely(yamlNode: Any?): String? =
  asTypeSafely<String?>(yamlNode) { null }

private fun asMapSafely(yamlNode: Any?): MutableMap<Any, Any?> =
  asTypeSafely<MutableMap<Any, Any?>>(yamlNode) { mutableMapOf() }

private fun asListSafely(yamlNode: Any?): MutableList<Any> =
  asTypeSafely(yamlNode) { mutableListOf() }

/**
 * A node of the wrong type is logged and replaced by the fallback, so callers never see a cast
 * exception; null is replaced silently.
 */
private inline fun <reified T> asTypeSafely(yamlNode: Any?, typeConstructor: () -> T): T =
  when (yamlNode) {
    null -> typeConstructor()
    is T -> yamlNode
    else -> {
      LOG.warn("Unable to parse kubeconfig node. Expected: ${T::class.java}, Actual: ${yamlNode::class.java} \n\t$yamlNode")
      typeConstructor()
    }
  }

@VisibleForTesting
operator fun KubeConfig.plus(other: KubeConfig): KubeConfigEx {
  // A current context is kept only when exactly one side defines it; two defined values, even
  // equal ones, yield null.
  val currentContext = when {
    this.currentContext != null && other.currentContext == null -> this.currentContext
    this.currentContext == null && other.currentContext != null -> other.currentContext
    else -> null
  }
  return KubeConfigEx(plusJoin(this, other, KubeConfig::getContexts),
                      plusJoin(this, other, KubeConfig::getClusters),
                      plusJoin(this, other, KubeConfig::getUsers)).apply {
    context = currentContext
  }
}

/**
 * Entries are concatenated with the receiver's first and no deduplication, so same-named entries
 * from both configs are both kept.
 */
private fun plusJoin(first: KubeConfig, second: KubeConfig, keySelector: (KubeConfig) -> ArrayList<Any>?): ArrayList<Any> {
  return arrayListOf<Any>().apply {
    keySelector(first)?.let { addAll(it) }
    keySelector(second)?.let { addAll(it) }
  }
}
