/*
 * Implements the Kubernetes API provider contract for a project on the frontend, by reading state
 * mirrored into stateHolder and forwarding work over KubernetesApiProviderRpc, with the project's
 * id in every call. Model maps, configured contexts, initialization and kubeconfig state are read
 * from the mirror. The selected context is kept locally in an atomic reference, fed by a coroutine
 * that collects the RPC's selected-context flow. Each new value announces onCurrentClusterChanged
 * on the project message bus. Calls that don't return a value are launched in the service scope,
 * so callers don't wait for them.
 */
package com.intellij.kubernetes.frontend

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider.RefreshingFlowState
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.KubernetesApiProviderInterface.KubeconfigState
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.splitApi.ApiEvent
import com.intellij.kubernetes.splitApi.FrontendKubernetesApiProviderStateHolder
import com.intellij.kubernetes.splitApi.KubernetesApiProviderRpc
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.stateIn
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.atomic.AtomicReference

@Service(Service.Level.PROJECT)
@ApiStatus.Internal
internal class FrontendKubernetesApiProvider(
  override val project: Project,
  private val coroutineScope: CoroutineScope
) : KubernetesApiProviderInterface {
  /**
   * The mirror gets this provider, so it exists before the initializers and init block below run.
   */
  val stateHolder = FrontendKubernetesApiProviderStateHolder.createMirror(project, coroutineScope, this)

  /**
   * Relays the refreshing flag from the RPC. Lazily starts collection on the first subscriber and
   * keeps it running in the service scope; readers see false until the first value arrives.
   */
  override val isRefreshingFlow: StateFlow<Boolean> = channelFlow {
    val api = KubernetesApiProviderRpc.getInstanceAsync()
    api.getIsRefreshing(project.projectId()).collect { send(it) }
  }.stateIn(coroutineScope, SharingStarted.Lazily, false)

  /**
   * Written by the collector coroutine and read from any thread through getSelectedContext; null
   * means no context selected.
   */
  private val selectedContext = AtomicReference<Context?>(null)

  /**
   * Until the RPC flow emits its first value, getSelectedContext returns null.
   */
  init {
    // Mirror the context selected on the backend
    coroutineScope.launch {
      val api = KubernetesApiProviderRpc.getInstanceAsync()
      api.getSelectedContext(project.projectId()).collect {
        updateSelectedContext(it)
      }
    }
  }

  override val apiModels: Collection<KubernetesApiModelInterface>
    get() = stateHolder.apiModels.values
  override val existingContexts: Set<Context>
    get() = stateHolder.apiModels.keys
  override val initialized: Boolean
    get() = stateHolder.serviceState.value.initialized
  /**
   * The cast throws ClassCastException if the mirrored config value is not a KubeconfigState.
   */
  override val kubeconfigFilesState: KubeconfigState
    get() = stateHolder.configState.value as KubeconfigState
  override val errorMessage: String?
    get() = kubeconfigFilesState.errorMessage

  @ApiStatus.Internal
  @Deprecated("same on backend")
  override fun findModel(givenContext: Context?): KubernetesApiModelInterface? {
    // An explicit context wins; with null given and nothing selected, the result is null.
    val contextToUse = givenContext ?: getSelectedContext()
    return contextToUse?.let { stateHolder.apiModels.getOrDefault(it, null) }
  }

  override suspend fun findModelForEditor(): KubernetesApiModelInterface? {
    TODO("Not yet implemented")
  }

  override suspend fun addContexts(
    contexts: Collection<Context>
  ): Set<KubernetesApiModelInterface>? {
    TODO("Not yet implemented")
  }

  override suspend fun removeContexts(
    contexts: Collection<Context>
  ): Set<KubernetesApiModelInterface>? {
    val api = KubernetesApiProviderRpc.getInstanceAsync()
    // The snapshot is read before the RPC, so contexts the backend reports as removed can still be
    // mapped to their models; contexts missing from the snapshot are dropped by mapNotNull.
    val models = stateHolder.apiModels.snapshotsStateFlow.value

    return api.removeContexts(project.projectId(), contexts.toList()).mapNotNull { models[it] }.toSet()
  }

  override fun refreshConfigurationAsync() {
    coroutineScope.launch { refreshConfiguration() }
  }

  override suspend fun refreshConfiguration(): KubeconfigState? {
    TODO("Not yet implemented")
  }

  @Deprecated("Use initIfNecessary() instead, and set timeout manually if needed", ReplaceWith("initIfNecessary()"))
  override suspend fun awaitStateConfiguredWithTimeout() {
    TODO("Not yet implemented")
  }

  @Deprecated("Use initIfNecessary() instead", ReplaceWith("initIfNecessary()"))
  override suspend fun awaitStateConfigured() {
    TODO("Not yet implemented")
  }

  override fun isDisposed(): Boolean {
    return false
  }

  override fun dispose() {}

  /**
   * The value is stored before publishing, so listeners that call getSelectedContext see the new
   * context. Listeners are notified even when the value is unchanged.
   */
  internal fun updateSelectedContext(context: Context?) {
    selectedContext.set(context)
    project.messageBus.syncPublisher(KubernetesProjectSettings.TOPIC).onCurrentClusterChanged()
  }

  override fun getSelectedContext(): Context? {
    return selectedContext.get()
  }

  /**
   * This does not touch selectedContext; the local value changes only when the RPC's
   * selected-context flow emits.
   */
  override fun setContextToSettings(givenContext: Context?) {
    coroutineScope.launch {
      val api = KubernetesApiProviderRpc.getInstanceAsync()
      api.setContextToSettings(project.projectId(), givenContext)
    }
  }

  override suspend fun initIfNecessary(): KubeconfigState? {
    val api = KubernetesApiProviderRpc.getInstanceAsync()
    return api.initIfNecessary(project.projectId())
  }

  override fun getConfiguredContexts(): Set<Context> {
    return stateHolder.serviceState.value.configuredContexts
  }

  /**
   * Each read of this property returns a fresh subscription to the mirrored model map.
   */
  override val contextChanged: Flow<ApiEvent<Map.Entry<Context, KubernetesApiModelInterface>>>
    get() = stateHolder.apiModels.subscribe()

  override suspend fun getKubeConfigFilesUrls(): List<String> {
    val rpc = KubernetesApiProviderRpc.getInstanceAsync()
    return rpc.kubeConfigFilesUrls(project.projectId())
  }

  /**
   * Like kubeconfigFilesState, this throws ClassCastException if the mirrored value has another
   * type.
   */
  override fun getRefreshing(): RefreshingFlowState {
    return stateHolder.refreshingFlow.value as RefreshingFlowState
  }

  companion object {
    /**
     * Suspending lookup for coroutine callers; getInstance below is the blocking variant.
     */
    suspend fun getInstanceAsync(project: Project): KubernetesApiProviderInterface? =
      project.serviceAsync<FrontendKubernetesApiProvider>()

    fun getInstance(project: Project): KubernetesApiProviderInterface =
      project.service<FrontendKubernetesApiProvider>()
  }
}
