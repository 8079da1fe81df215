/*
 * Lets one background action run at a time and makes resource calls wait while one is running.
 * schedule and run claim a shared flag first and skip the action if it is already taken, while
 * forceSchedule sets the flag even if it is taken. Meanwhile, execute registers callers in a
 * shared set, and resume clears the flag and hands every registered caller to onSucceed.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.util.ContinuationController
import com.intellij.kubernetes.util.KubernetesCheckedDisposable
import com.intellij.kubernetes.util.ObservableCachedValue
import com.intellij.openapi.project.Project
import com.intellij.util.childScope
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class KubernetesApiModelBase(internal val project: Project, parentCoroutineScope: CoroutineScope) : KubernetesCheckedDisposable() {

  private val lock = Object()
  /**
   * True while a scheduled action runs; busy exposes it.
   */
  private val suspended: AtomicBoolean = AtomicBoolean()
  @Volatile
  private var suspendedCalls = emptySet<ContinuationController<Unit>>()
  protected val coroutineScope = parentCoroutineScope.childScope()

  val busy: Boolean
    get() = suspended.get()

  override fun doDispose() {
    // Cancels jobs launched by schedule and forceSchedule before base disposal.
    coroutineScope.cancel()
    super.doDispose()
  }

  /**
   * list, read, describe and delete all go through execute, so they wait while an action runs.
   */
  abstract inner class AbstractResources<T : KubernetesObject, L : KubernetesListObject>(protected val entity: KubernetesEntity<T, L>)
    : Resources<T, L> {

    protected abstract suspend fun doList(): L?

    final override val list: ObservableCachedValue<L?> =
      ObservableCachedValue(
        entity.resources,
        project.messageBus
      ) { execute { doList() } }

    override suspend fun read(resource: T): String? = execute { doRead(resource) }
    protected abstract suspend fun doRead(resource: T): String?

    override suspend fun describe(resource: T): String? = execute { doDescribe(resource) }
    protected abstract suspend fun doDescribe(resource: T): String?

    override suspend fun delete(resource: T): String? = execute { doDelete(resource) }
    protected abstract suspend fun doDelete(resource: T): String?
  }

  // waits until no scheduled action is running, then computes
  suspend fun <T> execute(compute: suspend () -> T): T {
    // The busy check and registration share the lock that resume holds while clearing the flag. A
    // caller is either registered before the snapshot, and so woken, or sees busy as false and
    // goes on.
    suspendCancellableCoroutine<Unit> { cont ->
      val call =
        synchronized(lock) {
          when {
            busy -> object : ContinuationController<Unit>(cont) {
              init {
                // register as suspended
                suspendedCalls += this
              }

              override fun doOnCancelled() {
                synchronized(lock) { suspendedCalls -= this }
              }

            }
            else -> null
          }
        }
      when {
        // If the wait is cancelled, doOnCancelled removes this entry from suspendedCalls.
        call != null -> cont.invokeOnCancellation { call.onCancelled() }
        else -> cont.resume(Unit)
      }
    }
    // compute runs outside the lock, so an action may start while it runs.
    return compute.invoke()
  }

  fun forceSchedule(action: suspend () -> Unit) {
    coroutineScope.launch {
      try {
        // Unlike run, it starts even if another action holds the flag.
        suspended.set(true)
        action()
      }
      finally {
        resume()
      }
    }
  }

  fun schedule(action: suspend () -> Unit): Job =
    coroutineScope.launch { run(action) }

  suspend fun <T> run(action: suspend () -> T): T? {
    // When the flag is taken, the action never runs. A second schedule during a running one yields
    // a job that returns null.
    if (suspended.compareAndSet(false, true)) {
      val o =
        try {
          action()
        }
        finally {
          resume()
        }
      return o
    }
    else {
      return null
    }
  }

  private fun resume() {
    val calls =
      synchronized(lock) {
        suspended.set(false)
        val oldCalls = suspendedCalls
        suspendedCalls = emptySet()
        oldCalls
      }
    // onSucceed is called outside the lock.
    calls.forEach { it.onSucceed(Unit) }
  }

}
