/* Stand-in for the IDE host: small Kotlin helpers of the host. */
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

val application: Application get() = ApplicationManager.getApplication()

inline fun <reified T> Any?.asSafely(): T? = this as? T

/** A disposable that is disposed when the scope ends, and cancels the scope when disposed. */
fun CoroutineScope.asDisposable(): Disposable {
  val disposable = Disposer.newDisposable("disposable of $this")
  val job = coroutineContext[Job]
  job?.invokeOnCompletion { Disposer.dispose(disposable) }
  Disposer.register(disposable) { if (job?.isActive == true) cancel() }
  return disposable
}
