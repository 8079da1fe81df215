/*
 * Keeps the last outcome of a computation run through ComputedByOneValue. onSucceed and onFailed
 * store a value or a throwable in data, and doClear drops it. getValue turns the stored entry back
 * into a value or throws a FailedException.
 */
package com.intellij.kubernetes.util

open class CachedValue<T>(
  coroutineName: String,
  onNewValue: (T) -> Unit = {},
  compute: suspend () -> T
) : ComputedByOneValue<T, CachedValue.CachedData<T>>(
  coroutineName = coroutineName,
  onNewValue = { value, _ -> if (value != null) onNewValue(value) },
  compute = compute
) {

  private var data: CachedData<T>? = null

  override val dataToGetValue: CachedData<T>?
    get() = data

  override val dataInternal: CachedData<T>?
    get() = null

  override fun getValue(from: CachedData<T>): T =
    when {
      from.value != null -> from.value
      from.throwable != null -> throw FailedException(from.throwable)
      else -> error("Unexpected cached data")
    }

  override fun onFailed(throwable: Throwable) {
    data = CachedData(value = null, throwable = throwable)
  }

  override fun onSucceed(newValue: T) {
    data = CachedData(value = newValue, throwable = null)
  }

  // Cancellation leaves the previously stored outcome untouched.
  override fun onCancelled() {}

  override fun doClear() {
    data = null
  }

  val computing: Boolean
    get() = synchronized(lock) { computingInternal }

  class CachedData<T>(val value: T?, val throwable: Throwable?)

}
