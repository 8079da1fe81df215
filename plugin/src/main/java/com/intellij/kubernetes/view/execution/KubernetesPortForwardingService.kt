/*
 * Tracks, per context name, the port forwardings started through kubectl and their states.
 * Starting one lists a PortForwardingProcess under its context, then launches a coroutine that
 * runs kubectl; the executor hands back the process handler, which is stored, and the job's
 * finally block records how it ended. Stopping sets the state before killing the process and
 * cancelling the job, so that finally block keeps STOPPED instead of recording FAILED.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubectlExecutor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Forwardings of objects' ports started from the editor, by context name: each runs `kubectl port-forward` through the
 * kubectl executor and is active once kubectl prints that it forwards.
 */
@Service(Service.Level.APP)
class KubernetesPortForwardingService(private val coroutineScope: CoroutineScope) {
  /**
   * Insertion-ordered; every access holds this map's lock.
   */
  private val contextToProcesses = LinkedHashMap<String, MutableList<PortForwardingProcess>>()

  fun getPortForwardingProcesses(apiModel: KubernetesApiModel): List<PortForwardingProcess> =
    getPortForwardingProcesses(apiModel.currentContextObject)

  /**
   * A copy is returned so callers can iterate while forwardings change; an unknown context gives
   * an empty list.
   */
  fun getPortForwardingProcesses(context: Context): List<PortForwardingProcess> =
    synchronized(contextToProcesses) { contextToProcesses[context.name]?.toList() ?: emptyList() }

  fun startPortForwarding(project: Project, context: Context, portForwarding: ObjectPortForwarding): PortForwardingProcess {
    val process = PortForwardingProcess(portForwarding)
    // Listed before the job launches, so it shows as STARTING while kubectl starts up.
    synchronized(contextToProcesses) { contextToProcesses.getOrPut(context.name) { mutableListOf() } += process }
    val objectInfo = portForwarding.objectInfo
    process.job = coroutineScope.launch {
      try {
        KubectlExecutor.getInstanceAsync(project).forwardPortsToPod(
          context, objectInfo.entity, objectInfo.namespace, objectInfo.name,
          PortForwarding(portForwarding.addresses, portForwarding.mappings)) { processHandler ->
          process.processHandler = processHandler
          processHandler.addProcessListener(object : ProcessListener {
            override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
              if (event.text.contains("Forwarding")) process.state = PortForwardingState.ACTIVE
            }
          })
        }
      }
      finally {
        // One that ends before kubectl forwarded failed; a stopped one, or one kubectl ended, is stopped.
        process.state = if (process.state == PortForwardingState.STARTING) PortForwardingState.FAILED else PortForwardingState.STOPPED
      }
    }
    return process
  }

  /** Stops the forwarding's process; it stays listed, as stopped, when [keepListed]. */
  fun stopPortForwarding(context: Context, portForwarding: ObjectPortForwarding, keepListed: Boolean) {
    val processes = synchronized(contextToProcesses) {
      val list = contextToProcesses[context.name] ?: return
      // ObjectPortForwarding is a data class, so every entry with equal object, addresses and
      // mappings matches; an unknown context stops nothing.
      list.filter { it.portForwarding == portForwarding }.also { if (!keepListed) list.removeAll(it) }
    }
    for (process in processes) {
      // Set first so the job's finally block sees STOPPED rather than STARTING and does not mark
      // it FAILED.
      process.state = PortForwardingState.STOPPED
      process.processHandler?.destroyProcess()
      process.job?.cancel()
    }
  }

  companion object {
    fun getInstance(): KubernetesPortForwardingService = service<KubernetesPortForwardingService>()
  }
}
