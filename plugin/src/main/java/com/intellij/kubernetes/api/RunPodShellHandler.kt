/*
 * Builds an event listener that gives the process handler to the callback whenever OnProcessReady
 * arrives and skips other events.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.ProcessFlowEvent.OnProcessReady

internal fun RunPodShellHandler(onProcessReady: (ProcessHandler) -> Unit): suspend (ProcessFlowEvent) -> Unit =
  { event -> if (event is OnProcessReady) onProcessReady(event.processHandle) }
