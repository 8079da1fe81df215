/* Stand-in for the IDE host: waits for a process handler to end, in a coroutine. */
package com.intellij.util.io

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Suspends until the process of this handler has ended; gives its exit code. */
suspend fun ProcessHandler.await(): Int {
  if (isProcessTerminated) return exitCode ?: -1
  return suspendCancellableCoroutine { continuation ->
    val listener = object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) {
        removeProcessListener(this)
        if (continuation.isActive) continuation.resume(event.exitCode)
      }
    }
    addProcessListener(listener)
    continuation.invokeOnCancellation { removeProcessListener(listener) }
    if (isProcessTerminated && continuation.isActive) {
      removeProcessListener(listener)
      continuation.resume(exitCode ?: -1)
    }
  }
}
