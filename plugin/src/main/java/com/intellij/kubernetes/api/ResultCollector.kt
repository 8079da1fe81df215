/*
 * Collects a process event flow into two text buffers, one for standard output and one for error
 * output. Every event is also passed to a DefaultCollector, which tracks the exit code. After the
 * flow ends, stdOutOrThrow returns the output or throws with the collected error text.
 */
package com.intellij.kubernetes.api

import kotlinx.coroutines.flow.FlowCollector

class ResultCollector : FlowCollector<ProcessFlowEvent> {

    private val defaultCollector = DefaultCollector()
    val stdOut = StringBuilder()
    val stdError = StringBuilder()

    override suspend fun emit(value: ProcessFlowEvent) {
        defaultCollector.emit(value)
        when (value) {
            is ProcessFlowEvent.OnProcessOutput.OnStdOut -> {
                stdOut.append(value.processEvent.text)
            }
            is ProcessFlowEvent.OnProcessOutput.OnStdError -> {
                stdError.append(value.processEvent.text)
            }
            else -> {}
        }
    }

    /**
     * @return the standard output if the process exited with code 0;
     * otherwise throws a RequestFailedException carrying the error output.
     */
    val stdOutOrThrow: String
        get() {
            return if (defaultCollector.exitCode == 0) {
                stdOut.toString()
            } else {
                throw RequestFailedException(stdError.toString())
            }
        }
}
