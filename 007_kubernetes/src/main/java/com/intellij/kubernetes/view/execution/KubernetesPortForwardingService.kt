/*
 * Supports port forwarding processes in two ways. It regroups stored forwardings so that each
 * context key carries the namespace of its forwardings, and it waits for a process to start by
 * scanning its output. A process counts as active while it is starting or active. The wait needs
 * that state when it begins and stops scanning once the state ends. Output from both stdout and
 * stderr is gathered so a failure can report what the process printed.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.kubernetes.api.ProcessFlowEvent.OnProcessOutput
import com.intellij.kubernetes.api.config.ContextKey
import com.intellij.openapi.actionSystem.DataKey
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile

const val LOCALHOST = "localhost"

fun PortForwardingProcess.isActive() : Boolean = this.state == PortForwardingState.ACTIVE || this.state == PortForwardingState.STARTING

val PORT_FORWARDINGS = DataKey.create<List<PortForwarding>>("com.intellij.kubernetes.PortForwarding")

fun normalizeStoredForwardingsForMappings(contextToForwardings: List<Pair<ContextKey, List<PortForwarding>>>): List<Pair<ContextKey, List<PortForwarding>>> = contextToForwardings.flatMap { (contextKey, forwardings) ->
  if (forwardings.isEmpty()) return@flatMap listOf(contextKey to emptyList())
  // Example: a context in "default" with forwardings in "a" and "b" becomes two pairs, one with
  // namespace "a" and one with namespace "b". If every forwarding is in "default", the pair stays
  // unchanged.
  val namespaceToForwardings = forwardings.groupBy { forwarding -> forwarding.objectInfo.namespace }
  val oneNamespaceKS = namespaceToForwardings.size == 1
  // singleOrNull gives null when there are several namespaces, so this is true only for exactly
  // one namespace that equals the context's namespace.
  val onSameNamespace = namespaceToForwardings.keys.singleOrNull() == contextKey.namespace
  if (oneNamespaceKS && onSameNamespace) {
    return@flatMap listOf(contextKey to forwardings)
  }
  else {
    return@flatMap namespaceToForwardings.map { (namespace, forwardings) -> contextKey.copy(namespace = namespace) to forwardings.toList() }
  }
}

// TODO: explore more safety way to make sure the FORWARDING pattern is enough for any k8s version and how to handle errors
suspend fun PortForwardingProcess.wiseWaitForForwardingStart() {
  // Checked first, because the takeWhile below would otherwise end at once and go straight to the
  // exception.
  if (isActive().not()) error("Process is not active or starting")
  val output = StringBuilder()
  // takeWhile ends the flow once the process stops being active, so firstOrNull returns null and
  // the exception is thrown.
  val eventWithForwardingOut = processEvents
    .onEach { event ->
      when (event) {
        is OnProcessOutput.OnStdError -> output.append(event.processEvent.text)
        is OnProcessOutput.OnStdOut -> output.append(event.processEvent.text)
      }
    }
    .takeWhile { this.isActive() } // we can break earlier
    .firstOrNull { event -> event is OnProcessOutput.OnStdOut && event.processEvent.text.contains("Forwarding") }
  // Reached only when stdout text containing "Forwarding" arrived while the process was still
  // active.
  if (eventWithForwardingOut != null) return // well, it started
  // If nothing was printed, the message says "empty output".
  throw RuntimeException("Problem during starting port forwarding process. \nOutput: ${output.ifBlank { "empty output" }}. ")
}
