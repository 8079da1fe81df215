/*
 * Passes stdout text to the callback and ignores every other event kind.
 */
package com.intellij.kubernetes.api

private fun handleProcessOutputEvent(event: ProcessFlowEvent, onOutput: (String) -> Unit) {
    if (event is ProcessFlowEvent.OnProcessOutput.OnStdOut) {
        onOutput.invoke(event.processEvent.text)
    }
}
