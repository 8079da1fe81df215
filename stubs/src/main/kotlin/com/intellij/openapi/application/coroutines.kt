/* Stand-in for the IDE host: the Kotlin forms of the threading model. Read actions run under the
   application's read lock on the calling thread; write actions under its write lock; Dispatchers.EDT
   runs on the Swing event thread (at once when already there). A read-and-write action runs its read
   part under the read lock and then the write part it asks for under the write lock. */
package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.swing.SwingUtilities
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** The dispatcher of the Swing event thread. */
object EdtDispatcher : CoroutineDispatcher() {
  override fun isDispatchNeeded(context: CoroutineContext): Boolean = !SwingUtilities.isEventDispatchThread()
  override fun dispatch(context: CoroutineContext, block: Runnable) = SwingUtilities.invokeLater(block)
  override fun toString(): String = "Dispatchers.EDT"
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher get() = EdtDispatcher

/** The modality of a coroutine, kept in its context. */
class ModalityStateElement(val modalityState: ModalityState) : AbstractCoroutineContextElement(ModalityStateElement) {
  companion object Key : CoroutineContext.Key<ModalityStateElement>
}

fun ModalityState.asContextElement(): CoroutineContext = ModalityStateElement(this)

private val application: Application? get() = ApplicationManager.getApplication()

fun <T> runReadAction(action: () -> T): T = application?.runReadAction(Computable { action() }) ?: action()

fun <T> runWriteAction(action: () -> T): T = application?.runWriteAction(Computable { action() }) ?: action()

fun invokeLater(modalityState: ModalityState? = null, runnable: () -> Unit) {
  val app = application
  if (app == null) SwingUtilities.invokeLater(runnable) else app.invokeLater(runnable, modalityState ?: ModalityState.defaultModalityState())
}

fun <T> invokeAndWaitIfNeeded(modalityState: ModalityState? = null, runnable: () -> T): T {
  if (SwingUtilities.isEventDispatchThread()) return runnable()
  var result: Result<T>? = null
  val task = Runnable { result = runCatching(runnable) }
  val app = application
  if (app == null) SwingUtilities.invokeAndWait(task) else app.invokeAndWait(task, modalityState ?: ModalityState.defaultModalityState())
  return result!!.getOrThrow()
}

/** What a constraint on a read action needs; the stand-in has no deferred state, so all are met. */
interface ReadConstraint {
  companion object {
    fun withDocumentsCommitted(project: Project): ReadConstraint = Satisfied("documents committed in $project")
  }

  private class Satisfied(private val name: String) : ReadConstraint {
    override fun toString(): String = name
  }
}

suspend fun <T> readAction(action: () -> T): T = runReadAction(action)

suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T = runReadAction(action)

suspend fun <T> writeAction(action: () -> T): T = runWriteAction(action)

suspend fun <T> backgroundWriteAction(action: () -> T): T = runWriteAction(action)

suspend fun <T> edtWriteAction(action: () -> T): T = withContext(Dispatchers.EDT) { runWriteAction(action) }

/** The result of the read part of a read-and-write action: a value, or a write action to run next. */
sealed class ReadResult<T> {
  class Value<T>(val value: T) : ReadResult<T>()
  class WriteAction<T>(val action: () -> T) : ReadResult<T>()

  companion object {
    fun <T> value(value: T): ReadResult<T> = Value(value)
  }
}

/** The scope of the read part of a read-and-write action. */
interface ReadAndWriteScope {
  fun <T> value(value: T): ReadResult<T> = ReadResult.Value(value)
  fun <T> writeAction(action: () -> T): ReadResult<T> = ReadResult.WriteAction(action)
}

private object ReadAndWriteScopeImpl : ReadAndWriteScope

private fun <T> runReadAndWrite(action: ReadAndWriteScope.() -> ReadResult<T>): T =
  when (val result = runReadAction { ReadAndWriteScopeImpl.action() }) {
    is ReadResult.Value -> result.value
    is ReadResult.WriteAction -> runWriteAction(result.action)
  }

suspend fun <T> constrainedReadAndWriteAction(vararg constraints: ReadConstraint, action: ReadAndWriteScope.() -> ReadResult<T>): T =
  runReadAndWrite(action)
