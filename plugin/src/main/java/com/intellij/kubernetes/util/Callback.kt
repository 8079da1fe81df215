/*
 * Makes a callback terminal after its first signal. Whichever of onFailed, onSucceed, onCancelled
 * or cancel wins the compareAndSet on finished runs its hook, and every later call is ignored; for
 * example, onSucceed after cancel does nothing.
 */
package com.intellij.kubernetes.util

import java.util.concurrent.atomic.AtomicBoolean

abstract class Callback<T> {

  protected val finished = AtomicBoolean()

  fun onFailed(throwable: Throwable) {
    if (finished.compareAndSet(false, true)) {
      doOnFailed(throwable)
    }
  }

  protected abstract fun doOnFailed(throwable: Throwable)

  fun onSucceed(value: T) {
    if (finished.compareAndSet(false, true)) {
      doOnSucceed(value)
    }
  }

  protected abstract fun doOnSucceed(value: T)

  fun onCancelled() {
    if (finished.compareAndSet(false, true)) {
      doOnCancelled()
    }
  }

  protected abstract fun doOnCancelled()

  fun cancel() {
    if (finished.compareAndSet(false, true)) {
      doCancel()
    }
  }

  protected abstract fun doCancel()

}
