package com.intellij.kubernetes.util

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

// Runs two computations in sequence; only the first outcome is reported, and cancel stops the running step
internal class KubernetesCompositeCall<T, R>(
  private val onFailure: (Throwable) -> Unit,
  private val onSuccess: (R) -> Unit
) {
  private val finished = AtomicBoolean()
  private val cancelable = AtomicReference<(() -> Unit)?>()

  fun execute(
    first: ((Throwable) -> Unit, (T) -> Unit) -> () -> Unit,
    second: (T, (Throwable) -> Unit, (R) -> Unit) -> () -> Unit
  ) {
    // The first step's returned canceller is stored so that cancel can stop it while it runs.
    val pending: () -> Unit = {}
    cancelable.set(pending)
    val firstCanceller =
      first(
        this::onFailureComputation,
        {
          // The first step is done, so its canceller is dropped before the second step may replace
          // it.
          cancelable.set(null)
          if (!finished.get()) {
            try {
              cancelable.set(
                second(
                  it,
                  this::onFailureComputation,
                  this::onSuccessComputation))
            } catch (t: Throwable) {
              // A second step that throws while starting is reported as a failure rather than
              // escaping the first step's callback.
              onFailureComputation(t)
            }
          }
        })
    // A first step that already completed has replaced the placeholder, so its canceller is not kept.
    cancelable.compareAndSet(pending, firstCanceller)
  }

  private fun onFailureComputation(t: Throwable) {
    finish {
      onFailure.invoke(t)
    }
  }

  private fun onSuccessComputation(result: R) {
    finish {
      onSuccess.invoke(result)
    }
  }

  private fun finish(onFinished: () -> Unit) {
    cancelable.set(null)
    // Only the first outcome is delivered; later successes or failures are ignored.
    if (finished.compareAndSet(false,true)) {
      onFinished.invoke()
    }
  }

  fun cancel() {
    // Marking the call finished first keeps any late callback from being reported after cancel.
    finished.set(true)
    cancelable.getAndSet(null)?.invoke()
  }
}
