/*
 * Runs a command line as an OS process and turns its lifecycle into a cold Flow of
 * ProcessFlowEvent, starting a new process for each collection. The flow emits OnCommandLine and
 * OnProcessReady first, then the start, output and termination events passed on by a process
 * listener. It completes when the process ends or cannot be created, and cancelling the collector
 * destroys a process that is still running.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.execution.process.ProcessOutputType
import com.intellij.kubernetes.api.ProcessFlowEvent.OnProcessOutput
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.util.Key
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class FlowProcessExecutorImpl : FlowProcessExecutor {

  override fun createExecutionFlow(commandLine: GeneralCommandLine): Flow<ProcessFlowEvent> {
    return callbackFlow {
      val handler =
        try {
          OSProcessHandler(commandLine)
        } catch (e: ProcessNotCreatedException) {
          // Closing the channel before returning lets callbackFlow end without awaitClose, so the
          // collector sees only ProcessNotStarted.
          processNotStarted(e)
          return@callbackFlow
        }
      handler.setHasPty(commandLine is PtyCommandLine)

      send(ProcessFlowEvent.OnCommandLine(handler.commandLine))
      // The listener is attached before startNotify so that no event is missed. Its callbacks
      // cannot suspend, so they use trySendBlocking, which blocks the calling thread while the
      // buffer is full.
      handler.addProcessListener(object : ProcessListener {

        override fun startNotified(event: ProcessEvent) {
          trySendBlocking(ProcessFlowEvent.StartNotified(event))
        }

        override fun processTerminated(event: ProcessEvent) {
          trySendBlocking(ProcessFlowEvent.ProcessTerminated(event))
          // Closing after the terminated event ends the flow and lets awaitClose return.
          close()
        }

        override fun processWillTerminate(event: ProcessEvent, willBeDestroyed: Boolean) {
          trySendBlocking(ProcessFlowEvent.ProcessWillTerminate(event, willBeDestroyed))
        }

        // Only SYSTEM, STDOUT and STDERR are mapped, and any other key throws inside the callback.
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
          trySendBlocking(
            when (outputType) {
              ProcessOutputType.SYSTEM -> OnProcessOutput.OnSystem(event)
              ProcessOutputType.STDOUT -> OnProcessOutput.OnStdOut(event)
              ProcessOutputType.STDERR -> OnProcessOutput.OnStdError(event)
              else                     -> throw UnsupportedOperationException("outputType = " + outputType)
            }
          )
        }

        override fun processNotStarted() {
          processNotStarted(
              ProcessNotCreatedException(
              KubernetesBundle.message("FlowProcessExecutor.process.not.started"),
              commandLine))
        }
      })

      send(ProcessFlowEvent.OnProcessReady(handler))
      handler.startNotify()
      // Runs when the channel closes, either because the process ended or because the collector
      // cancelled. It destroys the process only if it is not already ending.
      awaitClose {
        if (!handler.isProcessTerminating && !handler.isProcessTerminated) {
          handler.destroyProcess()
        }
      }
    }
  }

  /**
   * Emits the failure and then closes the flow.
   */
  private fun ProducerScope<ProcessFlowEvent>.processNotStarted(exception: ProcessNotCreatedException) {
    trySendBlocking(ProcessFlowEvent.ProcessNotStarted(exception))
    this.close()
  }
}
