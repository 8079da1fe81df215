/*
 * Bridges backend Kubernetes provider state to the frontend through RPC flows keyed by the project
 * id. Each observer obtains the RPC service asynchronously inside a channelFlow, forwards what the
 * backend emits, and exposes the result as a StateFlow in the caller's scope with a fixed initial
 * value. Context change events arrive as JSON and become entries pairing a context with a model.
 * Added contexts get a new frontend model, removed ones are looked up and disposed after the event
 * is sent, and updated ones have their namespace changed in place while the previous context is
 * rebuilt locally.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.frontend.FrontendKubernetesApiModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.project.projectId
import java.util.AbstractMap.SimpleEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.json.Json

/**
 * Because the revision takes part in data-class equality, StateFlow, which drops equal values,
 * still emits a state whose context set did not change.
 */
data class KubernetesClientContextState(
  private val configuredContexts: Set<Context>,
  val initialized: Boolean,
  /**
   * Incremented on each update of the configured contexts, so that an unchanged set
   * still yields a state that is not equal to the previous one.
   */
  val runtimeRevision: Long = 0L
) {
  /**
   * Re-sorted on every read, so contexts "prod" and "dev" come back as ["dev", "prod"].
   */
  val frontendConfiguredContexts: List<Context> get() = configuredContexts.sortedBy { it.name }
  /**
   * The first selected context, or null when none is selected or the set is empty. Each copy is a
   * new instance, so it is recomputed per state.
   */
  val currentContext: Context? by lazy { configuredContexts.find(Context::isSelected) }
}

/**
 * Bumps the revision on every call, for example from 3 to 4, even when the set passed in equals
 * the current one.
 */
internal fun KubernetesClientContextState.withConfiguredContexts(configuredContexts: Set<Context>) =
  copy(
    configuredContexts = configuredContexts,
    runtimeRevision = runtimeRevision + 1
  )

/**
 * Serves as the initial value of the client state flow until the backend sends its first state.
 */
internal fun empty() = KubernetesClientContextState(emptySet(), false)

/**
 * Eagerly starts collecting at once, so the value moves off NOT_INITIALISED as soon as the backend
 * emits.
 */
internal fun observeKubeconfigState(project: Project, coroutineScope: CoroutineScope): StateFlow<KubernetesApiProviderInterface.KubeconfigState> =
  channelFlow {
    val rpc = KubernetesApiProviderRpc.getInstanceAsync()
    val id = project.projectId()
    rpc.configStateFlow(id).collect { send(it) }
  }
    .stateIn(coroutineScope, SharingStarted.Eagerly, KubernetesApiProviderInterface.KubeconfigState.NOT_INITIALISED)

/**
 * Lazily waits for the first subscriber; until a value arrives it reports Refreshed, and true maps
 * to InProgress.
 */
internal fun observeRefreshingState(project: Project, coroutineScope: CoroutineScope): StateFlow<KubernetesApiProvider.RefreshingFlowState> =
  channelFlow {
    val rpc = KubernetesApiProviderRpc.getInstanceAsync()
    val id = project.projectId()
    rpc.getIsRefreshing(id).collect {
      send(if (it) KubernetesApiProvider.InProgress else KubernetesApiProvider.Refreshed)
    }
  }
    .stateIn(coroutineScope, SharingStarted.Lazily, KubernetesApiProvider.Refreshed)

internal fun observeKubernetesClientState(project: Project, coroutineScope: CoroutineScope): StateFlow<KubernetesClientContextState> =
  channelFlow {
    val rpc = KubernetesApiProviderRpc.getInstanceAsync()
    val id = project.projectId()
    rpc.getProviderState(id).collect { send(it) }
  }
    .stateIn(coroutineScope, SharingStarted.Eagerly, empty())


/*
 The backend sends no old values; for updates the previous context is rebuilt locally
 from the model's current context.
 */
internal fun observeKubernetesContextChanges(
  project: Project,
  apiProvider: KubernetesApiProviderInterface,
  coroutineScope: CoroutineScope
): Flow<ApiEvent<Map.Entry<Context, KubernetesApiModelInterface>>> = channelFlow {
  val rpc = KubernetesApiProviderRpc.getInstanceAsync()

  val id = project.projectId()

  rpc.contextChangesFlow(id).collect { serializedEvent ->
    val context: Context = Json.decodeFromString(serializedEvent.value)

    // Fails the flow with IllegalStateException if the backend ever sends an old value, since old
    // values are rebuilt locally.
    check(serializedEvent.old == null)

    val event = ApiEvent(serializedEvent.type, context)
    when (event.type) {
      ApiEventType.ADDED -> {
        val backendApiModel = FrontendKubernetesApiModel(apiProvider, coroutineScope, event.value)
        val entry = SimpleEntry(event.value, backendApiModel as KubernetesApiModelInterface)
        send(ApiEvent(event.type, entry))
      }

      ApiEventType.REMOVED -> {
        val oldModel = apiProvider.findModel(event.value)
        if (oldModel == null) {
          Logger.getInstance(ProducerScope::class.java).error("Can't find model for removed context: ${event.value}")
        }
        val entry = SimpleEntry(event.value, oldModel!!)
        send(ApiEvent(event.type, entry))

        // Disposal comes after send, so collectors receive the model before it is disposed.
        Disposer.dispose(oldModel as Disposable)
      }

      ApiEventType.UPDATED -> {
        val model = apiProvider.findModel(event.value)
        Logger.getInstance(ProducerScope::class.java)
          .assertTrue(model != null, "Can't find model for updated context: ${event.value}")
        // The model's context object is changed in place. A namespace moving from "default" to
        // "kube-system" gives an old entry with "default", while the model now holds
        // "kube-system".
        val oldContext = updateCurrentNamespace(model!!.currentContextObject, event.value)
        val newEntry = SimpleEntry(event.value, model)
        val oldEntry = SimpleEntry(oldContext, model)
        send(ApiEvent(event.type, newEntry, oldEntry))
      }
    }
  }
}

/**
 * Sets the namespace of [updatedContext] on [currentContextObject] in place
 * and returns a copy of the context as it was before the change.
 */
fun updateCurrentNamespace(currentContextObject: Context, updatedContext: Context): Context {
  // The copy must be taken before the assignment, or the returned context would already carry the
  // new namespace. Only the namespace is copied over from the updated context.
  val oldContext = currentContextObject.copy()
  currentContextObject.currentNamespace = updatedContext.currentNamespace
  return oldContext
}
