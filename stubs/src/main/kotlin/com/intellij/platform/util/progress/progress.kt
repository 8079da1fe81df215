/* Stand-in for the IDE host: progress reporting inside coroutines. The steps keep their text and
   fraction in a reporter in the coroutine context; nothing is shown. */
package com.intellij.platform.util.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/** The progress of the running work: its text and fraction (null while indeterminate). */
class ProgressReporter(val parent: ProgressReporter? = null) : AbstractCoroutineContextElement(ProgressReporter) {
  companion object Key : CoroutineContext.Key<ProgressReporter>

  @Volatile var text: String? = null
  @Volatile var fraction: Double? = null

  fun step(text: String?, fraction: Double?): ProgressReporter =
    ProgressReporter(this).also { it.text = text ?: this.text; it.fraction = fraction }
}

/** A reporter that the blocking code of a step may write to. */
class RawProgressReporter(private val reporter: ProgressReporter) {
  fun text(text: String?) { reporter.text = text }
  fun details(details: String?) { }
  fun fraction(fraction: Double?) { reporter.fraction = fraction }
}

val CoroutineContext.progressReporter: ProgressReporter? get() = this[ProgressReporter]

val CoroutineScope.progressReporter: ProgressReporter? get() = coroutineContext.progressReporter

val CoroutineContext.rawProgressReporter: RawProgressReporter? get() = progressReporter?.let { RawProgressReporter(it) }

val CoroutineScope.rawProgressReporter: RawProgressReporter? get() = coroutineContext.rawProgressReporter

private suspend fun <T> step(text: String?, endFraction: Double?, action: suspend CoroutineScope.() -> T): T {
  val reporter = coroutineContext.progressReporter
  return if (reporter == null) coroutineScope(action) else withContext(reporter.step(text, endFraction), action)
}

suspend fun <T> indeterminateStep(text: String? = null, action: suspend CoroutineScope.() -> T): T = step(text, null, action)

suspend fun <T> progressStep(endFraction: Double, text: String? = null, action: suspend CoroutineScope.() -> T): T = step(text, endFraction, action)

suspend fun <T> withRawProgressReporter(action: suspend CoroutineScope.() -> T): T = coroutineScope(action)

suspend fun <T> Collection<T>.forEachWithProgress(concurrent: Boolean = false, action: suspend (value: T) -> Unit) {
  if (concurrent) coroutineScope { map { async { action(it) } }.awaitAll() }
  else for (value in this) action(value)
}
