package com.intellij.kubernetes.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import org.jetbrains.annotations.ApiStatus

/**
 * Represents the current status of the kubectl proxy.
 */
sealed interface ProxyStatus

/**
 * The proxy is initializing. The coroutine scope is maintained.
 */
object ProxyInitializing : ProxyStatus

/**
 * The proxy is up and running. We keep its parameters so it can be stopped.
 *
 * @param scope The coroutine scope used for the proxy process and streaming.
 * @param port The port on which the proxy is listening.
 */
data class ProxyRunning(val scope: CoroutineScope, val port: Int) : ProxyStatus

/**
 * The proxy is not running.
 */
object ProxyStopped : ProxyStatus

/**
 * Manages the state of the Kubernetes proxy for a project, including its availability
 * and dynamic port number. This state object is passed between the K8s provider and
 * the K8s API client to facilitate communication when the proxy is active.
 */
@ApiStatus.Internal
class KubernetesProxyState {
  /**
   * Null means no port is known yet.
   */
  private val _portFlow = MutableStateFlow<Int?>(null)
  fun setProxyPort(port: Int?) {
    _portFlow.value = port
  }

  /**
   * Suspends until a non-null port is set. If the port stays null this never returns, so callers
   * need a timeout or cancellation.
   */
  suspend fun getProxyPort(): Int? {
    return _portFlow.filterNotNull().first()
  }

  /**
   * Port and status are separate flows, so a status of ProxyRunning does not by itself mean the
   * port flow holds the same value.
   */
  val proxyStatus: MutableStateFlow<ProxyStatus> = MutableStateFlow(ProxyStopped)

  val proxyIsRunning: Boolean
    get() = proxyStatus.value is ProxyRunning

  /**
   * Null whenever the proxy is not running, including while it initializes.
   */
  val proxyCoroutineScope: CoroutineScope?
    get() = (proxyStatus.value as? ProxyRunning)?.scope
}
