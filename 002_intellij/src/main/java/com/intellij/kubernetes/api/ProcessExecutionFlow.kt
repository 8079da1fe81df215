/*
 * Runs a command line as an OS process and streams its lifecycle and output to the collector as
 * ProcessFlowEvent values. Listener callbacks on the handler's threads push events into a buffered
 * channel, which this coroutine drains and emits until the channel closes or the coroutine is
 * cancelled. The command line and handler are emitted before the process starts.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.execution.process.ProcessOutputType
import com.intellij.kubernetes.api.ProcessFlowEvent.*
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.util.Key
import java.util.concurrent.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.Channel.Factory.BUFFERED
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ProcessFlowEvent>.emitProcessEvents(
  executor: FlowProcessExecutorImpl,
  commandLine: GeneralCommandLine
) {
  // If the handler cannot be created, one ProcessNotStarted event is emitted and the function
  // returns without a process to clean up.
  val process = try {
    OSProcessHandler(commandLine)
  } catch (e: ProcessNotCreatedException) {
    emit(ProcessNotStarted(e))
    return
  }
  try {
    process.setHasPty(commandLine is PtyCommandLine)
    // provide command line to collector
    emit(OnCommandLine(process.commandLine))

    val listenerChannel = Channel<ProcessFlowEvent>(BUFFERED)
    val context = currentCoroutineContext()
    // Closing the channel when the job completes ends the receive loop and makes later listener
    // sends fail instead of waiting on a full buffer.
    context.job.invokeOnCompletion {
      listenerChannel.close()
    }
    process.addProcessListener(object : ProcessListener {
      override fun startNotified(event: ProcessEvent) {
        listenerChannel.trySendBlocking(StartNotified(event))
      }

      override fun processTerminated(event: ProcessEvent) {
        try {
          listenerChannel.trySendBlocking(ProcessTerminated(event))
        } finally {
          // Closing right after the terminated event lets the loop emit it as the last event and
          // then exit.
          listenerChannel.close()
        }
      }

      override fun processWillTerminate(event: ProcessEvent, willBeDestroyed: Boolean) {
        try {
          val element = ProcessWillTerminate(event, willBeDestroyed)
          val result = listenerChannel.trySend(element)
          // trySend fails on a full or closed buffer; runBlocking with the flow's context then
          // waits for room, and throws CancellationException once that job is cancelled.
          if (result.isFailure) {
            // the element could not be offered right away: send it within the flow's coroutine context
            runBlocking(context) {
              listenerChannel.send(element)
            }
          }
        } catch (e: CancellationException) {
          // the flow's coroutine is cancelled, the event is dropped
        }
      }

      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        // Any other output key throws from the listener callback instead of producing an event.
        val output = when (outputType) {
          ProcessOutputType.SYSTEM -> OnProcessOutput.OnSystem(event)
          ProcessOutputType.STDOUT -> OnProcessOutput.OnStdOut(event)
          ProcessOutputType.STDERR -> OnProcessOutput.OnStdError(event)
          else -> throw UnsupportedOperationException("outputType = $outputType")
        }
        listenerChannel.trySendBlocking(output)
      }

      override fun processNotStarted() {
        try {
          listenerChannel.trySendBlocking(ProcessNotStarted(ProcessNotCreatedException(KubernetesBundle.message("FlowProcessExecutor.process.not.started"), commandLine)))
        } finally {
          listenerChannel.close()
        }
      }
    })
    // provide process to collector
    emit(OnProcessReady(process))
    // start process and listening to its events
    runInterruptible(executor.processDispatcher) {
      // Runs on the executor's process dispatcher, where cancellation interrupts the blocking
      // start.
      process.startNotify()
    }
    while (currentCoroutineContext().isActive) {
      val result = listenerChannel.receiveCatching()
      // A null result means the channel was closed, by termination, failed start or job
      // completion.
      val event = result.getOrNull() ?: break
      emit(event)
    }
  } finally {
    // A handler that never started is only detached; a started one still running is destroyed.
    if (!process.isStartNotified) {
      process.detachProcess()
    } else if (!process.isProcessTerminating && !process.isProcessTerminated) {
      process.destroyProcess()
    }
  }
}
