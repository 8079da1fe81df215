/*
 * Builds an event listener that writes each kubectl command line, with a trailing newline, to the
 * context's console log and ignores all other events.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.ProcessFlowEvent.OnCommandLine
import com.intellij.kubernetes.api.config.Context

internal fun KubectlCommandLineLogger(executor: KubectlExecutor, context: Context): suspend (ProcessFlowEvent) -> Unit = { event ->
  if (event is OnCommandLine) {
    val publisher = logPublisher(executor.project, context)
    publisher
      .publishConsoleProcessLog("${event.commandLine}\n", false)
  }
}
