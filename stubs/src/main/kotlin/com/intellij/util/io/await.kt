/* Stand-in for the IDE host: waits for a future in a coroutine. */
package com.intellij.util.io

import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Suspends until the future is done; gives its value or throws its failure. Cancelling the coroutine cancels the future. */
suspend fun <T> CompletableFuture<T>.await(): T = suspendCancellableCoroutine { continuation ->
  whenComplete { value, error ->
    if (error == null) continuation.resume(value)
    else continuation.resumeWithException((error as? CompletionException)?.cause ?: error)
  }
  continuation.invokeOnCancellation { cancel(false) }
}
