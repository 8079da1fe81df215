/*
 * Builds an event listener that calls the callback with the process handler on OnProcessReady and
 * does nothing for any other event.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.ProcessFlowEvent.OnProcessReady

internal fun StreamPodLogHandler(onProcessReady: (ProcessHandler) -> Unit): suspend (ProcessFlowEvent) -> Unit =
  { event -> if (event is OnProcessReady) onProcessReady(event.processHandle) }
