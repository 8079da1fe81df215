/*
 * Reads the kubeconfig through kubectl, turns it into a State, and keeps one KubernetesApiModel
 * per configured context for the project. refreshConfiguration publishes each new State on
 * _stateFlow. Collectors started in init copy it into actualState and then compare the persisted
 * configuredContexts with the contexts the kubeconfig offers, queuing add or remove requests. A
 * single collector of _contextUpdateRequests runs those requests in order, updates the model map
 * and persisted set, and announces changes on apiModelAdded and apiModelRemoved. The set of
 * configured contexts and a one-time migration flag are stored in the workspace file.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.kubernetes.api.settings.KubeConfig
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.util.FailedException
import com.intellij.kubernetes.util.KubernetesCheckedDisposable
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.SerializablePersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ultimate.PluginVerifier
import java.nio.file.NoSuchFileException
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.absolutePathString
import kotlin.io.path.inputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.VisibleForTesting

@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "KubernetesApiProvider", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
internal class KubernetesApiProvider(internal val project: Project, private val coroutineScope: CoroutineScope) : SerializablePersistentStateComponent<KubernetesApiProvider.PersistentState>(KubernetesApiProvider.PersistentState()), CheckedDisposable by KubernetesCheckedDisposable() {

  companion object {
    fun getInstance(project: Project): KubernetesApiProvider = project.service<KubernetesApiProvider>()
    suspend fun getInstanceAsync(project: Project): KubernetesApiProvider = project.serviceAsync<KubernetesApiProvider>()
  }

  /**
   * Entries are created only by AddContextRequest and removed only by RemoveContextRequest, and
   * both run inside the one collector of _contextUpdateRequests.
   */
  private val _apiModels = ConcurrentHashMap<Context, KubernetesApiModel>()

  /**
   * With replay 0, a value emitted before anyone subscribes is lost. The unbounded extra buffer
   * lets emit and tryEmit go ahead without waiting for slow collectors.
   */
  private val _isRefreshingFlow = MutableSharedFlow<Boolean>(replay = 0, extraBufferCapacity = Integer.MAX_VALUE)
  internal val isRefreshingFlow: SharedFlow<Boolean> = _isRefreshingFlow.asSharedFlow()
  /**
   * This mirrors the last value of _isRefreshingFlow as a StateFlow, so initIfNecessary can
   * suspend until it turns false.
   */
  private val _isRefreshingStateFlow = MutableStateFlow(false)
  private val _stateFlow = MutableSharedFlow<State>(replay = 0, extraBufferCapacity = Integer.MAX_VALUE)
  internal val stateFlow: SharedFlow<State> = _stateFlow.asSharedFlow()
  /**
   * The provider starts with State.DEFAULT, which carries an exception. State is not a data class,
   * so comparisons with DEFAULT test identity and mean "not loaded yet".
   */
  private val _actualStateFlow = MutableStateFlow(State.DEFAULT)

  private val _contextUpdateRequests = MutableSharedFlow<UpdateRequest>(replay = 0, extraBufferCapacity = Integer.MAX_VALUE)

  private val _apiModelAdded = MutableSharedFlow<KubernetesApiModel>(replay = 0, extraBufferCapacity = Integer.MAX_VALUE)
  internal val apiModelAdded: SharedFlow<KubernetesApiModel> = _apiModelAdded.asSharedFlow()

  private val _apiModelRemoved = MutableSharedFlow<KubernetesApiModel>(replay = 0, extraBufferCapacity = Integer.MAX_VALUE)
  internal val apiModelRemoved: SharedFlow<KubernetesApiModel> = _apiModelRemoved.asSharedFlow()

  internal var isRefreshing: Boolean
    get() = _isRefreshingStateFlow.value
    private set(value) {
      _isRefreshingStateFlow.value = value
    }

  internal var actualState: State
    get() = _actualStateFlow.value
    private set(value) {
      _actualStateFlow.value = value
    }

  internal val apiModels: Collection<KubernetesApiModel> get() = _apiModels.values
  val existingContexts: Set<Context> get() = _apiModels.keys
  val throwable get() = actualState.throwable

  /**
   * Each write replaces the persisted state with a copy through updateState, so a change made by
   * += or -= is stored in the workspace.
   */
  internal var configuredContexts: Set<Context>
    get() = state.contexts
    set(value) {
      updateState { it.copy(contexts = value) }
    }

  private var isMigrated: Boolean
    get() = state.isMigrated
    set(value) {
      updateState { it.copy(isMigrated = value) }
    }

  /**
   * This loads the configuration if needed and throws its error if it has one. It then looks up
   * the model for the project's selected context.
   */
  internal suspend fun findModelForEditor(): KubernetesApiModel? {
    val contextState = initIfNecessary()
    contextState.throwable?.let { throw it }
    return findModel()
  }

  /**
   * The default argument resolves the stored context name against actualState. The result is null
   * when no name is set, when the name is missing from the current kubeconfig, or when no model
   * exists yet.
   */
  internal fun findModel(context: Context? = KubernetesProjectSettings.getInstance(project).context): KubernetesApiModel? {
    return context?.let { _apiModels[it] }
  }

  /**
   * After an add this is called with null, so it acts only when no selected context resolves.
   * After a remove it acts only if the removed context was the selected one. In both cases the
   * selection becomes the kubeconfig's current context, provided a model exists for it and it is
   * not oldContext. Otherwise the selection becomes null.
   */
  private fun updateContextForEditor(oldContext: Context?) {
    val projectSettings = KubernetesProjectSettings.getInstance(project)
    val configured = projectSettings.context
    if (configured != oldContext) return // no interest, don't change selected value
    val existing = actualState.findContext() // existing actual config
    val nextExisting = existingContexts.filterNot { it == oldContext }.firstOrNull { it == existing }
    projectSettings.context = nextExisting
  }

  /**
   * kubectl merges the given files into one configuration and saves it to a path. That path is
   * then parsed on the IO dispatcher.
   */
  private suspend fun readKubeConfiguration(executor: KubectlExecutor, kubeConfigFiles: List<VirtualFile>): ContextsConfiguration {
    val content = executor.getConfiguration(kubeConfigFiles)
    val kubeConfigPath = executor.saveConfiguration(content)
    return withContext(Dispatchers.IO) {
      kubeConfigPath.inputStream().use { parseKubeConfiguration(it, kubeConfigPath.absolutePathString()) }
    }
  }

  internal suspend fun initIfNecessary(): State {
    // actual config state is loaded here
    if (isRefreshing) {
      // While a refresh runs, wait until it is no longer refreshing instead of starting a second
      // one, then read the state it produced.
      _isRefreshingStateFlow.first { !it }
    }
    // A State other than DEFAULT is returned as is, even when it holds an error. Only the
    // never-loaded case starts a refresh and waits for it.
    return actualState.takeIf { it != State.DEFAULT } ?: refreshConfiguration().await()
  }

  internal fun addContext(context: Context) {
    // This only queues the request. The model appears later, when the init collector runs the
    // request, so callers learn of it through apiModelAdded.
    check(_contextUpdateRequests.tryEmit(AddContextRequest(context)))
  }

  internal fun removeContext(context: Context) {
    check(_contextUpdateRequests.tryEmit(RemoveContextRequest(context)))
  }

  internal suspend fun readConfiguration(kubeConfigFiles: List<VirtualFile>): ContextsConfiguration {
    val executor = KubectlExecutor.getInstanceAsync(project)
    return readKubeConfiguration(executor, kubeConfigFiles)
  }

  /**
   * Notifications are reset and refreshing is marked true. The new State is emitted before
   * refreshing drops back to false. Every path, including a thrown one, emits false.
   */
  internal fun refreshConfiguration(): Deferred<State> = coroutineScope.async {
    val notificationManager = KubernetesNotificationManager.getInstance(project)
    notificationManager.reset()
    _isRefreshingFlow.emit(true)
    try {
      val newState = try {
        State(readConfiguration(KubeConfig.kubeConfigFiles(project)))
      }
      catch (cancellation: CancellationException) {
        throw cancellation
      }
      catch (processException: ProcessNotCreatedException) {
        // A missing kubectl cancels the Deferred instead of publishing an error State. As a
        // result, actualState keeps its previous value and nothing is reported.
        throw CancellationException("kubectl not installed", processException)
      }
      catch (toCheck: Throwable) {
        // Any other failure becomes a State with no configuration. That State is still published
        // and reported through the notification manager.
        State(null, toCheck)
      }
      _stateFlow.emit(newState)
      newState.throwable?.let { notificationManager.reportRequestError(it) }
      _isRefreshingFlow.emit(false)
      newState
    }
    catch (throwable: Throwable) {
      _isRefreshingFlow.emit(false)
      throw throwable
    }
  }

  /**
   * This reads one file directly under a read action without kubectl. It changes no state, and a
   * missing file raises NoSuchFileException.
   */
  internal suspend fun checkConfiguration(kubeConfigFile: VirtualFile): ContextsConfiguration {
    return readAction {
      val kubeConfigPath = kubeConfigFile.presentableUrl
      if (!kubeConfigFile.exists()) throw NoSuchFileException(kubeConfigPath, null, "File does not exist")
      kubeConfigFile.inputStream.use { parseKubeConfiguration(it, kubeConfigPath) }
    }
  }

  /**
   * DEFAULT also throws here, because it carries an exception.
   */
  internal fun getAndCheckState(): State {
    val state = actualState
    state.throwable?.let { throw FailedException(it) }
    return state
  }

  override fun toString(): String {
    return "KubernetesApiProvider(configuredContexts=$configuredContexts, existingContexts=$existingContexts)"
  }

  /**
   * Only the name is stored. The getter looks the name up in the current actualState on every
   * read, so it yields null until a configuration loads.
   */
  var KubernetesProjectSettings.context: Context?
    get() = actualState.findContextByName(contextName)
    set(value) {
      contextName = value?.name
    }

  init {
    PluginVerifier.verifyUltimatePlugin()
    // UNDISPATCHED starts each collector before the constructor returns, so none of the replay-0
    // emissions are missed.
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      _stateFlow.collect {
        actualState = it
      }
    }
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      // Migration runs once, on the first state. The old per-project context is taken over, with
      // namespace "" for all namespaces, otherwise the stored namespace, otherwise the context's
      // own namespace. After that, each configured context is re-added if the kubeconfig still has
      // it and removed if not. A state with an error has no available contexts.
      _stateFlow.collect { state ->
        if (!isMigrated) {
          val projectPersistence = KubernetesApiProjectPersistence.getInstance(project)
          state.findContext(projectPersistence.state.context)?.let { context ->
            context.currentNamespace = if (projectPersistence.state.isAllNamespaces) ""
                                       else projectPersistence.state.namespace
                                            ?: context.currentNamespace // use default ns if namespace is not configured
            addContext(context)
          }

          projectPersistence.cleanState()
          isMigrated = true
        }
        for (context in configuredContexts) {
          if (state.availableContexts.contains(context)) {
            addContext(context)
          }
          else {
            removeContext(context)
          }
        }
      }
    }
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      _isRefreshingFlow.collect {
        isRefreshing = it
      }
    }
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      // Requests run one at a time in emission order. A null result means nothing changed, so no
      // event is sent.
      _contextUpdateRequests.collect { updateRequest ->
        val apiModel = updateRequest.invoke() ?: return@collect
        when (updateRequest) {
          is AddContextRequest -> _apiModelAdded.emit(apiModel)
          is RemoveContextRequest -> _apiModelRemoved.emit(apiModel)
        }
      }
    }
  }

  private sealed class UpdateRequest(val context: Context) {

    abstract operator fun invoke(): KubernetesApiModel?
  }

  private inner class AddContextRequest(context: Context) : UpdateRequest(context) {

    override fun invoke(): KubernetesApiModel? {
      var added = false
      // computeIfAbsent runs the lambda only for a new key, so added stays false when a model for
      // this context already exists. Adding the same context twice therefore has no effect.
      val apiModel = _apiModels.computeIfAbsent(context) {
        added = true
        KubernetesApiModel(this@KubernetesApiProvider, coroutineScope, it)
      }
      if (!added) {
        LOG.info("No model added for context: $context")
        return null
      }
      // The model is disposed together with the provider. It is selected for the editor if it
      // matches the kubeconfig's current context and nothing else is selected.
      Disposer.register(this@KubernetesApiProvider, apiModel)
      configuredContexts += context
      updateContextForEditor(null)
      LOG.info("Model added: $apiModel")
      return apiModel
    }
  }

  private inner class RemoveContextRequest(context: Context) : UpdateRequest(context) {

    override fun invoke(): KubernetesApiModel? {
      val apiModel = _apiModels[this.context] ?: run {
        LOG.info("No model removed for context: $context")
        return null
      }
      // Selection is updated while the model is still in the map, which is why
      // updateContextForEditor filters out oldContext. The two-argument remove drops the entry
      // only if it still maps to this same model.
      updateContextForEditor(context)
      configuredContexts -= context
      Disposer.dispose(apiModel)
      _apiModels.remove(context, apiModel)
      LOG.info("Model removed: $apiModel")
      return apiModel
    }
  }

  @Serializable
  data class PersistentState(
    val contexts: Set<Context> = emptySet(),
    val isMigrated: Boolean = false
  )

  /**
   * Either configuration or throwable describes the outcome of one kubeconfig read.
   */
  class State(private val configuration: ContextsConfiguration?, val throwable: Throwable? = null) {

    @VisibleForTesting
    val existingContexts: Map<String, Context> = configuration?.contexts?.toSortedMap() ?: emptyMap()
    val availableContexts: Set<Context> get() = existingContexts.values.toSet()

    @VisibleForTesting
    internal fun findContext(contextName: String? = null): Context? {
      if (throwable != null) return null
      // A missing or unknown name falls back to the kubeconfig's current context. The states built
      // in refreshConfiguration pair a null throwable with a parsed configuration, which the !!
      // relies on.
      return findContextByName(contextName) ?: findContextByName(configuration!!.currentContextName)
    }

    @VisibleForTesting
    internal fun findContextByName(contextName: String?): Context? {
      return contextName?.let { existingContexts[it] }
    }

    companion object {
      val DEFAULT = State(null, IllegalStateException("Default state"))
    }
  }
}
