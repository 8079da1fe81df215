package com.intellij.kubernetes.util

import kotlin.Pair

/**
 * Computes a value on first call (producing a cached result) and returns it on all subsequent calls.
 * Has extension points for when new values are being computed or being cleared.
 */
class RecomputableValue<T>(
  private val onClear: (T) -> Unit = { },
  private val onNewValue: (T) -> Unit = { },
  private val compute: () -> T
) {

  private val lock = Object()
  private var data: T? = null

  /**
   * Returns recomputed value.
   */
  fun getValue(): T {
    return getValue(whenNewValue = { })
  }

  /**
   * Returns recomputed value.
   * Runs [whenNewValue] once a new value is computed.
   * A call to this method for the same value, after the first call, will complete without [whenNewValue] being executed.
   */
  fun getValue(whenNewValue: (T) -> Unit): T {
    val (actualValue, isNew) = synchronized(lock) {
      // A computed null is never cached, so a null result is recomputed and reported as new on
      // every call.
      data?.let { Pair(it, false) } ?: run {
        val value = compute()
        data = value
        Pair(value, true)
      }
    }
    // Callbacks run outside the lock, so they may call back into this instance without
    // deadlocking.
    if (isNew) {
      onNewValue(actualValue)
      whenNewValue(actualValue)
    }
    return actualValue
  }

  /**
   * Clears computed result.
   */
  fun clear() {
    synchronized(lock) {
      // onClear runs outside the lock and only when a value existed, so clearing twice calls it
      // once.
      data?.also { data = null }
    }?.also {
      onClear(it)
    }
  }
}
