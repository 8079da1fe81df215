package com.intellij.kubernetes.telepresence

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs [evaluate] for a caller; callers that come while an evaluation runs wait for it and share
 * its result (or its exception) instead of starting their own.
 */
internal class MergingMutexEvaluation<T>(private val evaluate: suspend () -> T) {
  private val mutex = Mutex()
  private var running: CompletableDeferred<T>? = null

  suspend operator fun invoke(): T {
    val (deferred, isOwner) = mutex.withLock {
      running?.let { it to false } ?: CompletableDeferred<T>().also { running = it }.let { it to true }
    }
    if (isOwner) {
      try {
        deferred.complete(evaluate())
      }
      catch (e: Throwable) {
        deferred.completeExceptionally(e)
      }
      finally {
        mutex.withLock { running = null }
      }
    }
    return deferred.await()
  }
}
