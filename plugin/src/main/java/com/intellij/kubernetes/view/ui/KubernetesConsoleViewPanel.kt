/*
 * A console panel tied to a key, which puts a separator and any extra actions after the console's
 * own toolbar actions. Once a process is ready, its output is streamed into the console.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project

abstract class KubernetesConsoleViewPanel<T>(
  internal val key: T,
  parentDisposable: Disposable,
  protected val project: Project,
  console: ConsoleView,
  additionalActions: DefaultActionGroup = DefaultActionGroup()
) : KubernetesConsolePanel(
  parentDisposable,
  console,
  { _, consoleActions -> arrayOf(*consoleActions, Separator.create(), *additionalActions.childActionsOrStubs) }
) {

  // Lets a caller test whether this panel serves a given key.
  abstract fun supports(key: Any): Boolean
  // Attaching the console streams the handler's output into it. The terminated listener then
  // reports the process's exit when it ends.
  fun onProcessReady(handler: ProcessHandler) {
    console.attachToProcess(handler)
    ProcessTerminatedListener.attach(handler)
  }
}
