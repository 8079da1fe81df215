/*
 * Keeps the last successful result in dataInternal and a mustBeComputed flag that decides whether
 * it may be reused. Clearing, failure and cancellation only set the flag, so the old value stays
 * readable through getComputedValue.
 */
package com.intellij.kubernetes.util

class SuspendableRecomputableValue<T>(
    coroutineName: String,
    private val getDefaultValue: () -> T,
    onClear: (T) -> Unit = {},
    onComputationFinished: (T?, Throwable?) -> Unit = { _, _ -> },
    compute: suspend () -> T
) : ComputedByOneValue<T, T>(coroutineName, onClear, onComputationFinished, compute) {

  private var mustBeComputed = true

  private var dataInternal: T? = null

  override fun getDataInternal(): T? = dataInternal

  // The stored value is offered only when it exists, is not marked stale, and no computation is
  // running. Otherwise this returns null.
  override fun getDataToGetValue(): T? {
    val result = if (dataInternal != null && mustBeComputed == false && getComputingInternal() == false) {
      dataInternal
    } else {
      null
    }
    // Reset on every call, so after clear only the next call sees null.
    mustBeComputed = false
    return result
  }

  override fun getValue(from: T): T = from

  override fun onFailed(throwable: Throwable) = onCancelled()

  override fun onSucceed(newValue: T) {
    dataInternal = newValue
  }

  override fun onCancelled() {
    mustBeComputed = true
  }

  override fun doClear() {
    mustBeComputed = true
  }

  // Returns the default until some computation has succeeded.
  fun getComputedValue(): T =
      synchronized(lock) {
        dataInternal
      } ?: getDefaultValue()

}
