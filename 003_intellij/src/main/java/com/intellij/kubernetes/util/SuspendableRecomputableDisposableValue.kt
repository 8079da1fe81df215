/*
 * Wraps a recomputable value so that each computation gets its own child Disposable, registered
 * under parentDisposable and kept paired with the result. Clearing the value disposes that
 * disposable. Callers can suspend on getValue, or start a background computation and read the last
 * computed value at once.
 */
package com.intellij.kubernetes.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CancellationException

class SuspendableRecomputableDisposableValue<T>(
  private val parentDisposable: Disposable,
  private val coroutineName: String,
  getDefaultValue: () -> T,
  onComputationFinished: (T?, Throwable?) -> Unit = { _, _ -> },
  compute: suspend (Disposable) -> T
) {

  private val value = SuspendableRecomputableValue<Pair<Disposable?, T>>(
    coroutineName = coroutineName,
    getDefaultValue = { Pair(null, getDefaultValue.invoke()) },
    onClear = { pair -> Disposer.dispose(pair.first!!) },
    onComputationFinished = { newValue, throwable -> onComputationFinished(newValue?.second, throwable) },
    compute = {
      val disposable = Disposer.newDisposable().also { disposable -> Disposer.register(parentDisposable, disposable) }
      Pair(disposable, compute(disposable))
    }
  )

  suspend fun getValue(): T = value.getValue().second

  fun clear() = value.clear()

  fun getComputedValueAndLaunchComputation(disposable: CheckedDisposable): T {
    kubernetesLaunch(disposable, coroutineName) {
      try {
        getValue()
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Throwable) {
        // ignore
      }
    }
    // This does not wait for the launched computation. It returns the last stored value, or the
    // default.
    return value.getComputedValue().second
  }

}
