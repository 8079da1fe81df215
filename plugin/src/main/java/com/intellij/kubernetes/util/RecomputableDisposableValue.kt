package com.intellij.kubernetes.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlin.Pair

class RecomputableDisposableValue<T>(
  parentDisposable: Disposable,
  compute: (disposable: Disposable) -> T
) {

  /**
   * Each computed value owns a fresh disposable under the parent; clearing disposes it, and
   * disposing the parent disposes it too.
   */
  private val recomputable =
    RecomputableValue<Pair<Disposable, T>>(
      onClear = { pair -> Disposer.dispose(pair.first) },
      compute = {
        val disposable = Disposer.newDisposable().also { disposable -> Disposer.register(parentDisposable, disposable) }
        Pair(disposable, compute(disposable))
      })

  /**
   * Returns recomputed value.
   */
  fun getValue(): T {
    return recomputable.getValue().second
  }

  /**
   * Returns recomputed value.
   * Runs [whenNewValue] once a new value is computed.
   * A call to this method for the same value, after the first call, will complete without [whenNewValue] being executed.
   */
  fun getValue(whenNewValue: (T) -> Unit): T {
    // Only the value is passed on; the disposable stays internal.
    return recomputable.getValue(whenNewValue = { pair -> whenNewValue(pair.second) }).second
  }

  /**
   * Clears computed results and disposes disposable registered with this instance.
   */
  fun clear() {
    recomputable.clear()
  }
}
