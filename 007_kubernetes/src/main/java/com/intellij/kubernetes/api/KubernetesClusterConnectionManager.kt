/*
 * Keeps one project's cluster API models keyed by context key, and publishes them as connection
 * objects. The private mutable flow holds the models. The public flow re-derives connections from
 * it on every change. A collector started at construction drops models whose keys the user no
 * longer has configured. replaceClusterModel swaps one model for a fresh one and reconnects.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.config.ContextKey
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.ide.productMode.IdeProductMode
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Keys of this map are described by file [ContextKey]
 * Values are instances of [ClusterConnection]
 */
@Service(Service.Level.PROJECT)
class KubernetesClusterConnectionManager(
  private val scope: CoroutineScope,
  private val stateHolder: KubernetesStateHolder
) {

  /**
   * Construction fails outright in frontend mode, so no instance of this service can exist there.
   */
  init {
    if (IdeProductMode.isFrontend) {
      error("KubernetesClusterConnectionManager is not supposed to run in frontend mode")
    }
  }

  /**
   * cluster connection map, modified from [KubernetesStateHolder.userConfiguredClusters]
   */
  private val _clusters: MutableStateFlow<Map<ContextKey, KubernetesClusterApiModel>> = MutableStateFlow(emptyMap())

  /**
   * Every change to the model map rebuilds all connections from each model's clusterId and access
   * getter. Because sharing is Eagerly, collection starts at once in scope, so value is current
   * even without subscribers, beginning as an empty map.
   */
  val clusters = _clusters.map { value ->
    value.mapValues { (_, cluster) -> KubernetesClusterConnection(cluster.clusterId, cluster.createAccessGetter()) }
  }.stateIn(scope, SharingStarted.Eagerly, emptyMap())

  init {
    scope.launch {
      // Only removes entries and never adds them. For example, stored keys {a, b} and configured
      // keys {a, c} leave {a}; c only appears once a model is stored for it elsewhere.
      stateHolder.userConfiguredClusters.collectLatest { configuredClusters ->
        _clusters.value = _clusters.value.filterKeys { it in configuredClusters.keys }
      }
    }
  }

  /**
   * Does nothing when no model is stored under key, so it can only replace and never insert.
   */
  suspend fun replaceClusterModel(key: ContextKey, modelProducer: suspend () -> KubernetesClusterApiModel?) {
    val existingModel = _clusters.value[key]
    if (existingModel != null) {
      // The resolved config is read before the old model is closed, and that old config drives the
      // reconnect below.
      val config = existingModel.getResolvedConfig() // should be guaranteed the same across different models
      existingModel.closeModel()
      // The producer must return a model; a null result throws at !! after the old model has
      // already been closed.
      _clusters.emit(_clusters.value.toMutableMap().apply { set(key, modelProducer()!!) })
      // A config failure is only logged at debug level, and the new model stays stored without a
      // connection attempt.
      config.fold(
        onSuccess = {
          // settings could have changed, so try to establish the connection
          it.establishConnection(scope)
        },
        onFailure = {
          LOG.debug(it)
        }
      )
    }
  }

}

private val LOG = logger<KubernetesClusterConnectionManager>()

private const val BACKEND_MODEL_ASSERT_MESSAGE =
  "This method is a pure backend logic that expects mutable KubernetesApiModel. Please, refactor the code and avoid calling the method from frontend at all"

/**
 * Every call builds a separate client instance on the CIO engine.
 */
fun createKtorClient(): HttpClient = HttpClient(CIO) {
  // all timeouts are effectively disabled
  install(HttpTimeout) {
    requestTimeoutMillis = Long.MAX_VALUE
    connectTimeoutMillis = Long.MAX_VALUE
    socketTimeoutMillis = Long.MAX_VALUE
  }
}
