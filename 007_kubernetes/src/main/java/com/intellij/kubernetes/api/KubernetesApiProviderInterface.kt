/*
 * Describes a project-bound provider that reads kubeconfig files into a KubeconfigState, keeps one
 * API model per context, and publishes context changes as a flow. Callers are expected to run
 * initIfNecessary before relying on the state, since the awaitStateConfigured variants are
 * deprecated in its favour. refreshConfiguration rereads the files and may throw KubectlException.
 * KubeconfigState pairs an optional parsed configuration with an optional error message, and its
 * lookups by key or name return null when the configuration is absent.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.api.config.ContextKey
import com.intellij.kubernetes.api.config.ContextsConfiguration
import com.intellij.kubernetes.api.config.contexts
import com.intellij.kubernetes.api.serialize.KubernetesContextsConfigurationSerializer
import com.intellij.kubernetes.splitApi.ApiEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.VisibleForTesting

@ApiStatus.Internal
interface KubernetesApiProviderInterface : CheckedDisposable {
  val existingContexts: Set<Context>
  val kubeconfigFilesState: KubeconfigState
  val project: Project
  val initialized: Boolean

  /**
   * A non-null value marks the provider invalid through isValid below.
   */
  val errorMessage: String?

  val isValid: Boolean
    get() = errorMessage == null

  val apiModels: Collection<KubernetesApiModelInterface>

  @ApiStatus.Internal
  fun findModel(givenContext: Context? = null): KubernetesApiModelInterface?

  suspend fun findModelForEditor(): KubernetesApiModelInterface?

  /**
   * Adds given contexts to the configuration and creates API models for them.
   */
  suspend fun addContexts(contexts: Collection<Context>): Set<KubernetesApiModelInterface>?

  suspend fun removeContexts(contexts: Collection<Context>): Set<KubernetesApiModelInterface>?
  /**
   * Refresh and updates contexts from KubeconfigFile.
   */
  fun refreshConfigurationAsync()

  @Throws(KubectlException::class)
  suspend fun refreshConfiguration(): KubeconfigState?

  /**
   * Blocks coroutine until configuration is initialised.
   */
  @Deprecated(message = "Use initIfNecessary() instead, and set timeout manually if needed",
              replaceWith = ReplaceWith(expression = "initIfNecessary()", imports = []))
  @Throws(KubectlException::class)
  suspend fun awaitStateConfiguredWithTimeout()

  @Deprecated(message = "Use initIfNecessary() instead", replaceWith = ReplaceWith(expression = "initIfNecessary()", imports = []))
  @Throws(KubectlException::class)
  suspend fun awaitStateConfigured()
  /**
   * Returns the selected API context, or `null`.
   */
  val selectedContext: Context?

  fun setContextToSettings(givenContext: Context?)

  /**
   * Initialises configuration (if necessary)
   */
  @Throws(KubectlException::class)
  suspend fun initIfNecessary(): KubeconfigState?

  suspend fun getKubeConfigFilesUrls(): List<String>?

  val configuredContexts: Set<Context>

  /**
   * Each event pairs a context with the API model built for it.
   */
  val contextChanged: Flow<ApiEvent<Map.Entry<Context, KubernetesApiModelInterface>>>

  val refreshing: KubernetesApiProvider.RefreshingFlowState
  val isRefreshingFlow: StateFlow<Boolean>

  @ApiStatus.Internal
  @Serializable
  class KubeconfigState(
    @VisibleForTesting
    @Serializable(with = KubernetesContextsConfigurationSerializer::class)
    val configuration: ContextsConfiguration?,
    val errorMessage: String? = null
  ) {
    companion object {
      /**
       * Sentinel for the not-yet-loaded state: it has no configuration and carries a message, so
       * getAvailableContexts returns an empty set and throwIfErrorState throws with
       * "NOT_INITIALISED".
       */
      val NOT_INITIALISED = KubeconfigState(null, "NOT_INITIALISED")
    }

    fun getAvailableContexts(): Set<Context> {
      // Assumes configuration is non-null whenever errorMessage is null; if both are null, the !!
      // throws.
      return if (errorMessage == null) {
        // Sorting uses the natural ordering of Context, so callers get a stable order regardless
        // of the kubeconfig file order.
        configuration!!.contexts.toSortedSet()
      }
      else {
        emptySet()
      }
    }

    fun findContext(key: ContextKey?): Context? {
      // A null key returns null without touching configuration.
      return key?.let { configuration?.getContext(key) }
    }

    @VisibleForTesting
    fun findContextByName(contextName: String, configFileUrl: String?): Context? {
      // A null configFileUrl matches a context of that name in any file. The first match in
      // contexts order wins, so a name repeated across files resolves to its first occurrence.
      return configuration
        ?.contexts
        ?.find { context ->
          context.name == contextName
          && (configFileUrl == null || context.kubeConfigUrl == configFileUrl)
        }
    }
  }
}
