/*
 * Ties coroutine work to IntelliJ lifetimes and locks: a child scope ends with its Disposable, a
 * held Mutex is released around an action, and a Deferred is awaited without starting it if it is
 * lazy.
 */
package com.intellij.kubernetes.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * @see childScope
 */
fun Disposable.disposingScope(parentScope: CoroutineScope, name: String, context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope =
  parentScope.childScope(name, context, supervisor).also {
    // Disposing the receiver cancels the child scope and every job in it.
    Disposer.register(this, object : Disposable {
      override fun dispose() {
        it.cancel()
      }
    })
  }

suspend inline fun <T> Mutex.withUnlocked(owner: Any? = null, action: () -> T): T {
  // The caller must already hold the lock with the same owner, or unlock throws.
  unlock(owner)
  try {
    return action()
  }
  finally {
    // Relocks even when action throws, so the caller holds the lock again afterwards.
    lock(owner)
  }
}

suspend fun <T> Deferred<T>.awaitLazily(): T =
  if (isCompleted) getCompletionExceptionOrNull()?.let { exception -> throw exception } ?: getCompleted()
  else suspendCancellableCoroutine { continuation ->
    val handle = invokeOnCompletion {
      // A null cause means normal completion; otherwise the failure or cancellation cause is
      // rethrown to the waiter.
      if (it == null) continuation.resume(getCompleted())
      else continuation.resumeWithException(it)
    }
    // Removes the completion handler if the waiting coroutine is cancelled first.
    continuation.invokeOnCancellation {
      handle.dispose()
    }
  }
