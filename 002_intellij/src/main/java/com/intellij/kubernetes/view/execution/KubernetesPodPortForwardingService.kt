/*
 * Tracks running port forwardings per pod for the whole application and starts, restarts or stops
 * them. Entries sit in a two-level map keyed first by pod uid and then by forwarding key. Each
 * entry holds the Deferred that yields the forwarding process. All reads and writes of the map
 * happen while holding a lock on the map itself, and the forwarding work runs in coroutines
 * launched from inside that lock.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.ui.KubernetesPodForwardingPortsPanel
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import io.kubernetes.client.openapi.models.V1Pod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Service(Service.Level.APP)
internal class KubernetesPodPortForwardingService(private val coroutineScope: CoroutineScope) {

  // Active port forwardings, grouped by pod uid
  private val uid2ForwardingMappings: LinkedHashMap<String, LinkedHashMap<PortForwarding, Deferred<ProcessHandler>>> = LinkedHashMap()

  companion object {
    fun getInstance() = service<KubernetesPodPortForwardingService>()
  }

  fun getOrCreate(
    apiModel: KubernetesApiModel,
    panel: KubernetesPodForwardingPortsPanel,
    recreateIfTerminated: Boolean = false
  ) {
    val pod = panel.pod
    // A pod without a uid can't be stored, so this throws IllegalStateException, while the list
    // and stop methods just return.
    val uid = pod.metadata?.uid ?: error("No uid for pod: $pod")
    val portForwarding = panel.key
    synchronized(uid2ForwardingMappings) {
      val podMappings = uid2ForwardingMappings.getOrPut(uid) { LinkedHashMap() }
      val deferredProcessHandler = podMappings.get(portForwarding)
      // The Deferred is stored right away, before forwardPorts finishes, so a concurrent call sees
      // the entry instead of starting a second forwarding. An existing entry is kept and handed to
      // recreateForwarding together with the recreateIfTerminated flag.
      if (deferredProcessHandler == null) podMappings.put(
        portForwarding,
        coroutineScope.async { forwardPorts(apiModel, pod, portForwarding, panel) }
      )
      else coroutineScope.launch { deferredProcessHandler.recreateForwarding(recreateIfTerminated, pod, portForwarding, apiModel, panel) }
    }
  }

  fun listPortForwardings(pod: V1Pod): List<PortForwarding> {
    // A missing uid or no forwardings gives an empty list; the keys are copied under the lock in
    // insertion order, so callers iterate without holding it.
    val uid = pod.metadata?.uid ?: return emptyList()
    return synchronized(uid2ForwardingMappings) {
      uid2ForwardingMappings[uid]?.keys?.toList()
    }.orEmpty()
  }

  fun stopPortForwarding(pod: V1Pod, mappings: PortForwarding) {
    val uid = pod.metadata?.uid ?: return
    synchronized(uid2ForwardingMappings) {
      val podMappings = uid2ForwardingMappings[uid] ?: return
      val result = podMappings.remove(mappings)
      // The inner map is dropped once its last forwarding is removed.
      if (podMappings.isEmpty()) uid2ForwardingMappings.remove(uid)
      // Cancel stops a forwarding that is still starting. On an already completed Deferred it has
      // no effect, so await returns the handler and its process is destroyed. If the Deferred was
      // cancelled or failed, await throws, runCatching gives null and nothing is destroyed.
      result?.cancel()
      if (result != null) coroutineScope.launch { runCatching { result.await() }.getOrNull()?.destroyProcess() }
    }
  }

}
