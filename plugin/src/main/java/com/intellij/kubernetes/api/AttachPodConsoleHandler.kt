/*
 * Builds an event listener that passes the process handler to the callback on OnProcessReady and
 * ignores every other event.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.ProcessFlowEvent.OnProcessReady

internal fun AttachPodConsoleHandler(onProcessReady: (ProcessHandler) -> Unit): suspend (ProcessFlowEvent) -> Unit =
  { event -> if (event is OnProcessReady) onProcessReady(event.processHandle) }
