/*
 * Bridges a flow of process events to a callback-style listener. One coroutine waits for the
 * process handler, builds the listener inside a cancellable suspension and returns whatever value
 * the listener resumes it with. A sibling coroutine collects the flow and forwards each event. Two
 * deferreds order this handoff, so forwarded events wait until the listener exists.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Collects the flow the same way as flow.collect { } would do. Additionally it feeds the results to
 * an instance of BaseProcessListener (adapter).
 */
@Deprecated(
  message = "added for compatibility with BaseProcessListener, use " +
            "collectAndGet on Flow<ProcessFlowEvent> or other flow collection methods instead")
suspend fun <T> Flow<ProcessFlowEvent>.collectByListener(
  createListener: (CancellableContinuation<T>, ProcessHandler) -> BaseExecutor.BaseProcessListener<T>,
  progressTitle: String?,
  project: Project): T =
  coroutineScope {
    // Completed by OnProcessReady; the listener is created only after this holds a handler.
    val processHandler = CompletableDeferred<ProcessHandler>()
    val listener = CompletableDeferred<BaseExecutor.BaseProcessListener<T>>()
    val result = async {
      val handler = processHandler.await()
      // The listener ends this suspension through the continuation; cancelling it notifies the
      // listener and stops its indicator.
      suspendCancellableCoroutine { continuation ->
        val baseProcessListener = createListener(continuation, handler)
        continuation.invokeOnCancellation {
          baseProcessListener.onCancelled()
          baseProcessListener.stopIndicator()
        }
        if (progressTitle != null) {
          baseProcessListener.scheduleIndicator(project, progressTitle)
        }
        listener.complete(baseProcessListener)
      }
    }
    // A ProcessNotStarted event throws here, failing the scope and cancelling the pending result.
    val collecting = launch {
      this@collectByListener.collect { pfe ->
        when (pfe) {
          is ProcessFlowEvent.ProcessNotStarted -> throw pfe.exception
          is ProcessFlowEvent.OnProcessReady -> processHandler.complete(pfe.processHandle)
          is ProcessFlowEvent.OnProcessOutput -> listener.await().onTextAvailable(pfe.processEvent, pfe.processOutputType)
          is ProcessFlowEvent.ProcessTerminated -> listener.await().processTerminated(pfe.processEvent)
          is ProcessFlowEvent.ProcessWillTerminate -> listener.await().processWillTerminate(pfe.processEvent, pfe.willBeDestroyed)
          is ProcessFlowEvent.StartNotified -> listener.await().startNotified(pfe.processEvent)
        }
      }
    }
    // Once the result settles, collection stops so coroutineScope can return.
    result.invokeOnCompletion { collecting.cancel() }
    result.await()
  }
