/*
 * Passes the process handler to the callback once the process is ready; every other event maps to
 * null and is skipped.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler

private fun onStreamDeploymentLogProcessEvent(event: ProcessFlowEvent, onProcessReady: (ProcessHandler) -> Unit) {
    when (event) {
        is ProcessFlowEvent.OnProcessReady -> event.processHandle
        else -> null
    }?.let(onProcessReady)
}
