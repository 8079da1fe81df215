/*
 * A callback that takes exactly one outcome. Each public entry shares the finished flag, and only
 * the first of the four calls runs its hook. Later calls do nothing.
 */
package com.intellij.kubernetes.util

import java.util.concurrent.atomic.AtomicBoolean

abstract class Callback<T> {

  protected val finished = AtomicBoolean()

  fun onFailed(throwable: Throwable) {
    finishOnce {
      doOnFailed(throwable)
    }
  }

  protected abstract fun doOnFailed(throwable: Throwable)

  fun onSucceed(value: T) {
    finishOnce {
      doOnSucceed(value)
    }
  }

  protected abstract fun doOnSucceed(value: T)

  fun onCancelled() {
    finishOnce {
      doOnCancelled()
    }
  }

  protected abstract fun doOnCancelled()

  fun cancel() {
    finishOnce {
      doCancel()
    }
  }

  protected abstract fun doCancel()

  private fun finishOnce(onFinished: () -> Unit) {
    // The atomic check-and-set stops two racing threads from both running a hook.
    if (finished.compareAndSet(false, true)) {
      onFinished()
    }
  }

}
