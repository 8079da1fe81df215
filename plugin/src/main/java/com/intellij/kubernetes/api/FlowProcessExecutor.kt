/*
 * Defines the executor service contract that turns a command line into a flow of typed process
 * events, the sealed hierarchy of those events, and a default collector. The collector reduces a
 * flow to an exit code plus the accumulated error-stream text. waitExitCode collects the whole
 * flow into a fresh DefaultCollector and reads the exit code only after the flow completes.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.kubernetes.api.ProcessFlowEvent.*
import com.intellij.openapi.components.service
import com.intellij.util.application
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector


interface FlowProcessExecutor {
  companion object {
    /**
     * The executor is looked up as an application-level service rather than a per-project one.
     */
    fun getInstance(): FlowProcessExecutor = application.service()
  }

  fun createExecutionFlow(commandLine: GeneralCommandLine): Flow<ProcessFlowEvent>
}

sealed class ProcessFlowEvent {

  class OnCommandLine(val commandLine: String) : ProcessFlowEvent()

  class OnProcessReady(val processHandle: ProcessHandler) : ProcessFlowEvent()

  /**
   * Output events are split by stream kind, and each keeps the original platform event so callers
   * can read its text.
   */
  sealed class OnProcessOutput(val processEvent: ProcessEvent) : ProcessFlowEvent() {

    class OnSystem(event: ProcessEvent) : OnProcessOutput(event)

    class OnStdOut(event: ProcessEvent) : OnProcessOutput(event)

    class OnStdError(event: ProcessEvent) : OnProcessOutput(event)
  }

  class StartNotified(val processEvent: ProcessEvent) : ProcessFlowEvent()

  class ProcessTerminated(val processEvent: ProcessEvent) : ProcessFlowEvent()

  class ProcessWillTerminate(val processEvent: ProcessEvent, val willBeDestroyed: Boolean) : ProcessFlowEvent()

  class ProcessNotStarted(val exception: ProcessNotCreatedException) : ProcessFlowEvent()
}

/**
 * The collector is returned after collection finishes, so its accumulated state can be read; the
 * type parameter R keeps the caller's concrete collector type.
 */
suspend inline fun <T, R : FlowCollector<T>> Flow<T>.collectAndGet(collector: R): R {
  collect(collector)
  return collector
}

suspend fun Flow<ProcessFlowEvent>.waitExitCode(): Int = collectAndGet(DefaultCollector()).exitCode

open class DefaultCollector : FlowCollector<ProcessFlowEvent> {

  /**
   * This initial value remains if the flow ends without a ProcessTerminated event, for example
   * after ProcessNotStarted.
   */
  var exitCode = ExitCode.PROCESS_EXIT_CODE_CLOSED_FLOW
    protected set
  /**
   * Error-stream chunks are appended exactly as they arrive, with no separators added between
   * events.
   */
  var errorMessages: StringBuilder = StringBuilder()

  override suspend fun emit(value: ProcessFlowEvent) {
    when (value) {
      is ProcessFlowEvent.ProcessTerminated -> exitCode = value.processEvent.exitCode
      is OnProcessOutput.OnSystem -> { }
      is OnProcessOutput.OnStdError -> errorMessages.append(value.processEvent.text)
      is OnProcessOutput.OnStdOut -> {}
      is OnCommandLine -> println("Running ${value.commandLine}")
      is OnProcessReady -> println("Process is ready")
      is StartNotified -> println("processId=${value.processEvent.text}")
      is ProcessWillTerminate -> println("willBeDestroyed=${value.willBeDestroyed}")
      is ProcessNotStarted -> {
        println("Process was not started correctly")
        println(value.exception.message)
      }
      else -> error("Uncaught value $value")
    }
  }
}
