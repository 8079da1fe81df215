package com.intellij.kubernetes.util

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * A value computed by one computation at a time: callers that ask while a computation runs await
 * that same computation. What is kept of a result ([D]) and when it is reused is up to the
 * subclass.
 */
abstract class ComputedByOneValue<T, D>(
  private val coroutineName: String,
  private val onClear: (D) -> Unit = {},
  private val onNewValue: (T?, Throwable?) -> Unit = { _, _ -> },
  private val compute: suspend () -> T
) {
  protected val lock = Any()

  private var computation: Deferred<T>? = null

  protected val computingInternal: Boolean
    get() = computation != null

  /**
   * The data to answer [getValue] with, or null when it must be computed.
   */
  protected abstract val dataToGetValue: D?

  /**
   * The data handed to the clear callback.
   */
  protected abstract val dataInternal: D?

  protected abstract fun getValue(from: D): T

  protected abstract fun onFailed(throwable: Throwable)

  protected abstract fun onSucceed(newValue: T)

  protected abstract fun onCancelled()

  protected abstract fun doClear()

  suspend fun getValue(): T {
    val deferred = synchronized(lock) {
      dataToGetValue?.let { return getValue(it) }
      computation ?: kubernetesCoroutineScope(coroutineName).async { computeAndStore() }.also { computation = it }
    }
    return deferred.await()
  }

  private suspend fun computeAndStore(): T {
    val value = try {
      compute()
    }
    catch (e: CancellationException) {
      synchronized(lock) {
        computation = null
        onCancelled()
      }
      throw e
    }
    catch (t: Throwable) {
      synchronized(lock) {
        computation = null
        onFailed(t)
      }
      onNewValue(null, t)
      throw t
    }
    synchronized(lock) {
      computation = null
      onSucceed(value)
    }
    onNewValue(value, null)
    return value
  }

  fun clear() {
    val data = synchronized(lock) {
      dataInternal.also { doClear() }
    }
    data?.let(onClear)
  }
}
