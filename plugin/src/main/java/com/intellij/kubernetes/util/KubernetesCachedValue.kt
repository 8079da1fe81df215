/*
 * Keeps an asynchronously computed value behind a soft reference, so the garbage collector may
 * drop it and force a new computation. getValue answers from the cache at once when it can;
 * otherwise it joins the one in-flight Call or starts it, so concurrent requests share a single
 * computation. Each request becomes a Callback, a Disposable handed to the caller, and when the
 * last waiting one is disposed the computation is cancelled. When the computation ends, the cache
 * and current call are updated under the outer lock, then each undisposed callback receives the
 * outcome once.
 */
package com.intellij.kubernetes.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.reference.SoftReference
import kotlin.jvm.Synchronized as JvmSynchronized
import java.util.concurrent.atomic.AtomicBoolean

class KubernetesCachedValue<T>(
  private val onNewValue: (T) -> Unit = {},
  private val disposeCallback: (Disposable) -> Unit = {},
  private val computable: (onFailure: (Throwable) -> Unit, onSuccess: (T) -> Unit) -> () -> Unit
) {

  // Once the referent is collected, getValue treats the cache as empty and recomputes.
  private var data: SoftReference<Data<T>>? = null
  // The running computation, or null when none runs; read and written only under the outer lock.
  private var call: Call? = null

  /**
   * @param registerCallback receives the disposable that cancels waiting for the value
   * @param onFailure callback that gets the error on retrieval failure
   * @param onSuccess callback that gets the retrieved value or is called immediately (synchronously)
   * if the value is cached
   */
  fun getValue(
    registerCallback: (Disposable) -> Unit = {},
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (T) -> Unit
  ) {
    // this synchronized block has to performed with as little actions as possible
    var data: Data<T>? = null
    // The Boolean is true only for the caller that created the Call, so only that caller executes
    // it.
    var callInfo: Pair<Call, Boolean>? = null
    synchronized(this) {
      val cachedData = this.data?.get()
      if (cachedData != null) {
        data = cachedData
      } else {
        val newCall: Call
        val started: Boolean
        val existing = call
        if (existing != null) {
          newCall = existing
          started = false
        } else {
          newCall = Call()
          call = newCall
          started = true
        }
        callInfo = Pair(newCall, started)
      }
    }

    // Callbacks run outside the lock, so a slow or reentrant onSuccess does not block other
    // callers.
    data?.let { onSuccess(it.value) }
    callInfo?.let { (call, started) ->
      call.addCallback(registerCallback = registerCallback, onFailure = onFailure, onSuccess = onSuccess)
      if (started) {
        call.execute()
      }
    }
  }

  @JvmSynchronized
  fun clear() {
    // Only drops the cached value; a running call still stores its result when it succeeds.
    data = null
  }

  val calculating: Boolean
    get() = synchronized(this) { call != null }

  private fun onCallFailed(finishedCall: Call) {
    onCallFinished(finishedCall)
  }

  private fun onCallSucceed(finishedCall: Call, newValue: T) {
    onCallFinished(finishedCall) { data = SoftReference(Data(newValue)) }
    onNewValue(newValue)
  }

  private fun onCallCanceled(finishedCall: Call) {
    onCallFinished(finishedCall)
  }

  @JvmSynchronized
  private fun onCallFinished(
    finishedCall: Call,
    onFinished: () -> Unit = {}
  ) {
    // Identity check skips stale calls: if call A was cancelled and call B started, A's late
    // result finds B current and changes nothing.
    if (call == finishedCall) {
      call = null
      onFinished()
    }
  }

  private data class Data<T> (val value: T)

  private inner class Call {

    private var callbacks: MutableList<Callback> = mutableListOf()
    private var cancelable: (() -> Unit)? = null
    // How the call ended, once it has; a callback added after that is finished with it at once.
    private var finished: ((Callback) -> Unit)? = null

    fun addCallback(
      registerCallback: (Disposable) -> Unit,
      onFailure: (Throwable) -> Unit,
      onSuccess: (T) -> Unit
    ) {
      val callback = Callback(onFailure = onFailure, onSuccess = onSuccess)
      registerCallback(callback)
      val finished = synchronized(this) {
        this.finished.also { if (it == null) this.callbacks.add(callback) }
      }
      // The disposed flag is shared with dispose, so a callback its owner already disposed is not
      // finished, and one finished here cannot trigger a cancel later.
      if (finished != null && callback.disposed.compareAndSet(false, true)) {
        disposeCallback(callback)
        finished(callback)
      }
    }

    fun execute() {
      try {
        val cancelable = computable(::onFailureComputation, ::onSuccessComputation)
        synchronized(this) {
          this.cancelable = cancelable
        }
      } catch (t: Throwable) {
        onFailureComputation(t)
      }
    }

    private fun onFailureComputation(t: Throwable) {
      onCallFailed(this)
      finish { it.onFailure(t) }
      LOG.debug(t)
    }

    private fun onSuccessComputation(newValue: T) {
      onCallSucceed(this, newValue)
      finish { it.onSuccess(newValue) }
    }

    private fun finish(onFinished: (Callback) -> Unit) {
      // Swaps the list out under the lock so each callback is invoked at most once; callbacks
      // added later are finished in addCallback.
      val callbacks = synchronized(this) {
        cancelable = null
        finished = onFinished
        this.callbacks.also {
          callbacks = mutableListOf()
        }
      }
      callbacks.forEach { callback ->
        if(callback.disposed.compareAndSet(false, true)) {
          disposeCallback(callback)
          onFinished(callback)
        }
      }
    }

    private fun onCallbackDisposed(callback: Callback) {
      val cancelable = synchronized(this) {
        // After finish, cancelable is null, so disposing a callback neither removes it nor
        // cancels.
        if (this.cancelable != null) {
          callbacks.remove(callback)
          if (callbacks.isEmpty()) {
            this.cancelable.also {
              this.cancelable = null
            }
          } else null
        } else null
      }

      // onCallCanceled clears the current call before cancelling, so the next getValue starts a
      // fresh computation.
      if (cancelable != null) {
        onCallCanceled(this)
        cancelable()
      }
    }

    private inner class Callback(
      val onFailure: (Throwable) -> Unit,
      val onSuccess: (T) -> Unit
    ) : Disposable {

      /**
       * Set once, by dispose or by being finished, whichever happens first.
       */
      val disposed = AtomicBoolean()

      override fun dispose() {
        if (disposed.compareAndSet(false, true)) {
          onCallbackDisposed(this)
        }
      }
    }
  }

  @Suppress("UNUSED")
  companion object {

    private val LOG = Logger.getInstance(KubernetesCachedValue::class.java)
  }
}
