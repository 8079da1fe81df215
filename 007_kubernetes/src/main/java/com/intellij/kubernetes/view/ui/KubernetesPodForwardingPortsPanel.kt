/*
 * Shows the output of a port-forwarding process in an ANSI-aware console and remembers whether any
 * stderr output arrived. renderPortForwarding collects the process event flow, maps each event
 * kind to a console content type and prints it; stderr events also set the error flag that
 * hasErrors reads. uiDataSnapshot publishes the forwarding under PORT_FORWARDINGS so actions can
 * reach it from this panel.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.view.execution.PORT_FORWARDINGS
import com.intellij.kubernetes.view.execution.PortForwardingProcess
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * displays port forwarding of pod
 */
internal class KubernetesPodForwardingPortsPanel(
    private val portForwarding: PortForwardingProcess,
    project: Project
) : KubernetesColoredConsoleView(project) {

    /**
     * Atomic so the value written by the coroutine collecting events is visible to readers on
     * other threads; once set to true, this class never clears it.
     */
    private val _hasErrors: AtomicBoolean = AtomicBoolean(false)

    val hasErrors
        get() = _hasErrors.get()

    override fun uiDataSnapshot(sink: DataSink) {
        super.uiDataSnapshot(sink)
        // Published as a one-element list because the key carries a list of forwardings.
        sink[PORT_FORWARDINGS] = listOf(portForwarding.portForwarding)
    }

    /**
     * Suspends until the event flow completes, so it returns only after the process terminates or
     * the calling coroutine is cancelled.
     */
    suspend fun renderPortForwarding() {
        portForwarding.processEvents.onEach { event ->
            when (event) {
                is ProcessFlowEvent.OnProcessOutput.OnSystem ->
                    print(event.processEvent.text, ConsoleViewContentType.SYSTEM_OUTPUT)
                is ProcessFlowEvent.OnProcessOutput.OnStdOut ->
                    print(event.processEvent.text, ConsoleViewContentType.NORMAL_OUTPUT)
                is ProcessFlowEvent.OnProcessOutput.OnStdError -> {
                    print(event.processEvent.text, ConsoleViewContentType.ERROR_OUTPUT)
                    // Set after printing, so the error text is already in the console when
                    // hasErrors turns true.
                    _hasErrors.set(true)
                }
                is ProcessFlowEvent.ProcessTerminated ->
                    print("Finished (exit code: ${event.processEvent.exitCode})", ConsoleViewContentType.ERROR_OUTPUT)
            }
        }.collect()
    }

}
