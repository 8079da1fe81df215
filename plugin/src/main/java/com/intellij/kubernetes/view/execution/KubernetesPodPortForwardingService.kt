/*
 * Keeps one shared table of port forwardings, keyed by pod uid and then by PortForwarding, where
 * each entry holds a Deferred process handler. getOrCreate either starts a forwarding through the
 * API model or reuses the existing one, then hands its process to the panel. stopPortForwarding
 * removes and cancels an entry, and listPortForwardings reads the keys. Every access to the table
 * is synchronized on the table itself.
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
class KubernetesPodPortForwardingService(private val coroutineScope: CoroutineScope)  {

  /**
   * Both maps keep insertion order, so listings follow the order in which forwardings were first
   * requested; an inner map that becomes empty is removed on stop.
   */
  private val uid2ForwardingMappings: LinkedHashMap<String, LinkedHashMap<PortForwarding, Deferred<ProcessHandler>>> = LinkedHashMap()

  fun getOrCreate(apiModel: KubernetesApiModel, panel: KubernetesPodForwardingPortsPanel, recreateIfTerminated: Boolean = false) {
    val pod = panel.pod
    val uid = pod.metadata?.uid ?: error("No uid for pod: $pod")
    val portForwarding = panel.key
    synchronized(uid2ForwardingMappings) {
      val podMappings = uid2ForwardingMappings.getOrPut(uid) { LinkedHashMap() }
      val deferred: Deferred<ProcessHandler>? = podMappings[portForwarding]
      if (deferred == null) {
        val newDeferred = coroutineScope.async {
          var processHandler: ProcessHandler? = null
          apiModel.forwardPortsToPod(pod, portForwarding) {
            processHandler = it
            panel.onProcessReady(it)
          }
          // If forwardPortsToPod returns without calling the callback, the handler is still null,
          // so this throws and the Deferred fails.
          processHandler!!
        }
        podMappings[portForwarding] = newDeferred
      }
      else {
        coroutineScope.launch {
          val processHandler = deferred.await()
          when {
            // A terminated process is removed and started again. The recursive call uses the
            // default recreateIfTerminated of false and takes the lock afresh, because this
            // coroutine runs outside the synchronized block.
            recreateIfTerminated && processHandler.isProcessTerminated -> {
              stopPortForwarding(pod, portForwarding)
              getOrCreate(apiModel, panel)
            }
            else -> panel.onProcessReady(processHandler)
          }
        }
      }
    }
  }

  fun listPortForwardings(pod: V1Pod): List<PortForwarding> {
    pod.metadata?.uid?.let {
      synchronized(uid2ForwardingMappings) {
        return uid2ForwardingMappings[it]?.keys?.toList() ?: emptyList()
      }
    }
    return emptyList()
  }

  fun stopPortForwarding(pod: V1Pod, mappings: PortForwarding) {
    pod.metadata?.uid?.let { podId ->
      synchronized(uid2ForwardingMappings) {
        uid2ForwardingMappings[podId]?.let {
          val deferred = it.remove(mappings)
          if (it.isEmpty()) {
            uid2ForwardingMappings.remove(podId)
          }
          deferred?.cancel()
        }
      }
    }
  }

  companion object {
    fun getInstance(): KubernetesPodPortForwardingService {
      return service<KubernetesPodPortForwardingService>()
    }
  }
}
