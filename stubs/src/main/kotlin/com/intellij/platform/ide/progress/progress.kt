/* Stand-in for the IDE host: runs coroutine work "with progress". Background progress runs the work in
   the caller's coroutine; modal progress blocks the caller and, on the event thread, keeps handling
   events (so the work may switch to the event thread) until the work is done. Nothing is shown. */
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.platform.util.progress.ProgressReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.awt.Component
import java.awt.Toolkit
import java.util.concurrent.ExecutionException
import javax.swing.SwingUtilities

/** Who a modal progress belongs to. */
sealed class ModalTaskOwner {
  class ProjectOwner(val project: Project) : ModalTaskOwner()
  class ComponentOwner(val component: Component) : ModalTaskOwner()

  companion object {
    @JvmStatic fun project(project: Project): ModalTaskOwner = ProjectOwner(project)
    @JvmStatic fun component(component: Component): ModalTaskOwner = ComponentOwner(component)
  }
}

/** Whether a progress can be cancelled, and the text of its button. */
sealed class TaskCancellation {
  object NonCancellable : TaskCancellation()
  class Cancellable(val buttonText: String? = null, val tooltipText: String? = null) : TaskCancellation() {
    fun withButtonText(buttonText: String): Cancellable = Cancellable(buttonText, tooltipText)
  }

  companion object {
    @JvmStatic fun cancellable(): Cancellable = Cancellable()
  }
}

suspend fun <T> withBackgroundProgress(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  withBackgroundProgress(project, title, true, action)

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean, action: suspend CoroutineScope.() -> T): T =
  withContext(ProgressReporter().also { it.text = title }, action)

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellation: TaskCancellation, action: suspend CoroutineScope.() -> T): T =
  withBackgroundProgress(project, title, cancellation != TaskCancellation.NonCancellable, action)

suspend fun <T> withModalProgress(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  withModalProgress(ModalTaskOwner.project(project), title, TaskCancellation.cancellable(), action)

suspend fun <T> withModalProgress(owner: ModalTaskOwner, title: String, cancellation: TaskCancellation, action: suspend CoroutineScope.() -> T): T =
  withContext(ProgressReporter().also { it.text = title }, action)

fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  runWithModalProgressBlocking(ModalTaskOwner.project(project), title, TaskCancellation.cancellable(), action)

fun <T> runWithModalProgressBlocking(owner: ModalTaskOwner, title: String, action: suspend CoroutineScope.() -> T): T =
  runWithModalProgressBlocking(owner, title, TaskCancellation.cancellable(), action)

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun <T> runWithModalProgressBlocking(owner: ModalTaskOwner, title: String, cancellation: TaskCancellation, action: suspend CoroutineScope.() -> T): T {
  val reporter = ProgressReporter().also { it.text = title }
  if (!SwingUtilities.isEventDispatchThread()) {
    return runBlocking(reporter, action)
  }
  // on the event thread: run the work elsewhere and keep handling events until it is done
  val loop = Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
  val deferred = GlobalScope.async(Dispatchers.Default + reporter, block = action)
  deferred.invokeOnCompletion { loop.exit() }
  if (!deferred.isCompleted) loop.enter()
  @Suppress("EXPERIMENTAL_API_USAGE")
  val failure = deferred.getCompletionExceptionOrNull()
  if (failure != null) {
    if (failure is kotlinx.coroutines.CancellationException && failure !is ProcessCanceledException) throw ProcessCanceledException(failure)
    throw failure
  }
  @Suppress("EXPERIMENTAL_API_USAGE")
  return deferred.getCompleted()
}
