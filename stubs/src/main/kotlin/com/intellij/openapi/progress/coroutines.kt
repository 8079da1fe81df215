/* Stand-in for the IDE host: bridges between coroutines and blocking code under a progress indicator. */
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext

/** Runs [action] blocking this thread; cancelling this thread's progress indicator cancels it. */
fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T {
  val indicator = ProgressManager.getGlobalProgressIndicator()
  return runBlocking(EmptyCoroutineContext) {
    val job = coroutineContext.job
    val watcher = if (indicator == null) null else Thread {
      try {
        while (job.isActive) {
          if (indicator.isCanceled) { job.cancel(); break }
          Thread.sleep(50)
        }
      }
      catch (_: InterruptedException) {
      }
    }.apply { isDaemon = true; start() }
    try {
      action()
    }
    catch (e: kotlinx.coroutines.CancellationException) {
      if (indicator?.isCanceled == true) throw ProcessCanceledException(e) else throw e
    }
    finally {
      watcher?.interrupt()
    }
  }
}

fun <T> runBlockingMaybeCancellable(action: suspend CoroutineScope.() -> T): T = runBlockingCancellable(action)

/** Runs blocking [action] from a coroutine. */
suspend fun <T> blockingContext(action: () -> T): T {
  coroutineContext.ensureActive()
  return action()
}

/** Runs blocking [action] under a progress indicator that is cancelled with the calling coroutine. */
suspend fun <T> coroutineToIndicator(action: () -> T): T {
  val indicator = EmptyProgressIndicator()
  val handle = coroutineContext.job.invokeOnCompletion { indicator.cancel() }
  try {
    return ProgressManager.getInstance().runProcess<T>({ action() }, indicator)
  }
  finally {
    handle.dispose()
  }
}

suspend fun checkCanceled() {
  coroutineContext.ensureActive()
}
