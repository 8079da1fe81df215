package com.intellij.kubernetes.util

import com.intellij.util.containers.ContainerUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * Delivers each published element to every subscriber and suspends the publisher until all
 * subscribed handlers have completed.
 */
class SyncPublisher<T> {

  /**
   * Concurrent set, so subscribing or unsubscribing while publish iterates does not fail.
   */
  private val listeners: MutableSet<suspend (T) -> Unit> = ContainerUtil.newConcurrentSet()

  // Every listener runs in its own child coroutine; returns once all of them have finished.
  suspend fun publish(element: T) = coroutineScope {
    for (listener in listeners) {
      launch {
        listener.invoke(element)
      }
    }
  }

  fun getEvent(): Event<T> {
    return object : Event<T> {
      override fun subscribe(coroutineScope: CoroutineScope, handler: suspend (T) -> Unit) {
        // Runs the handler in the subscriber's scope and waits for it, so the publisher stays synchronous.
        val innerHandler: suspend (T) -> Unit = { e ->
          coroutineScope.launch(currentCoroutineContext()) {
            handler.invoke(e)
          }.join()
        }
        listeners.add(innerHandler)
        // Drops the listener once the subscriber's scope job completes, so ended subscribers stop
        // receiving elements.
        coroutineScope.coroutineContext.job.invokeOnCompletion { listeners.remove(innerHandler) }
      }
    }
  }

  interface Event<T> {
    fun subscribe(coroutineScope: CoroutineScope, handler: suspend (T) -> Unit)
  }
}
