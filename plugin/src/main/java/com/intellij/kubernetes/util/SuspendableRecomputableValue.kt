/*
 * Caches a suspend-computed value that can be marked stale and recomputed.
 */
package com.intellij.kubernetes.util

class SuspendableRecomputableValue<T : Any>(coroutineName: String, compute: suspend () -> T)
  : ComputedByOneValue<T, T>(coroutineName, { null }, { _, _ -> false }, compute) {

  @Volatile
  override var dataInternal: T? = null

  @Volatile
  private var mustBeComputed = true
  // Gives cached data only when no recompute is pending or running; after doClear the next read
  // gets null and resets the flag.
  override val dataToGetValue
    get() = dataInternal
      ?.takeUnless { mustBeComputed || computingInternal }
      .also {
        mustBeComputed = false
      }

  override fun getValue(from: T) = from

  override fun onFailed(throwable: Throwable) {
    doClear()
  }

  override fun onSucceed(newValue: T) {
    dataInternal = newValue
  }

  override fun onCancelled() {
    doClear()
  }

  override fun doClear() {
    mustBeComputed = true
  }

  // Reads the stored value under the lock without starting a computation.
  fun getComputedValue(): T? = synchronized(lock) { dataInternal }
}
