/*
 * Helpers for logging failures, equality, string formatting, and running Kubernetes requests as IO
 * coroutines bound to a disposable. kubernetesLaunch registers a child disposable that cancels the
 * job, while the job's completion disposes that child. A shared AtomicBoolean checked through
 * finishOnce lets only the first of the two act.
 */
package com.intellij.kubernetes.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

val Throwable.messageOrClass: String
  get() = message ?: javaClass.name

fun Logger.logOrWarnWithDebug(throwable: Throwable) {
  val message = throwable.messageOrClass
  // Errors, class casts and null pointers log as errors; anything else logs as a warning with
  // debug details.
  when (throwable) {
    is Error,
    is ClassCastException,
    is NullPointerException -> error("Unable to perform operation $message", throwable)
    else -> warnWithDebug("Unable to perform operation $message", throwable)
  }
}

inline fun <reified T: Any> T.equals(other: Any?, checkEquals: (T, T) -> Boolean): Boolean {
  if (this === other) return true
  // A null other fails here, since its class is null.
  if (this.javaClass != other?.javaClass) return false
  other as T
  if (!checkEquals(this, other)) return false
  return true
}

fun Any.toString(vararg fields: Pair<String, Any?>): String {
  val builder = StringBuilder()
  builder.append("class ${this.javaClass.simpleName} {\n")
  // Newlines inside a value gain four spaces so continuation lines stay indented.
  fields.forEach { builder.append("    ${it.first}: ${("${it.second}").replace("\n", "\n    ")}\n") }
  builder.append("}")
  return builder.toString()
}

inline fun Boolean.thenDo(block: () -> Unit) = this.apply {
  if (this) {
    block()
  }
}

fun kubernetesCoroutineScope(coroutineName: String) = CoroutineScope(Dispatchers.IO + CoroutineName("Kubernetes request: ${coroutineName}"))

fun kubernetesLaunch(disposable: CheckedDisposable,
                     coroutineName: String,
                     start: CoroutineStart = CoroutineStart.DEFAULT,
                     block: suspend CoroutineScope.() -> Unit): Job {
  val job = kubernetesCoroutineScope(coroutineName).launch(start = start, block = block)
  val finished = AtomicBoolean()
  val launchDisposable = Disposable { cancelJob(finished, job) }
  // Already disposed: nothing is registered and the job is cancelled at once.
  if (disposable.isDisposed) {
    job.invokeOnCompletion {
      // just mark as finished
      finished.set(true)
    }
    // and cancel now
    cancelJob(finished, job)
  }
  else {
    Disposer.register(disposable, launchDisposable)
    job.invokeOnCompletion {
      // Completion disposes the child so it leaves the parent; the flag stops a later cancel.
      finishOnce(finished) {
        Disposer.dispose(launchDisposable)
      }
    }
  }
  return job
}

inline fun finishOnce(finished: AtomicBoolean, onFinished: () -> Unit) {
  if (finished.compareAndSet(false, true)) {
    onFinished()
  }
}

private fun cancelJob(finished: AtomicBoolean, job: Job) {
  finishOnce(finished) {
    job.cancel()
  }
}
