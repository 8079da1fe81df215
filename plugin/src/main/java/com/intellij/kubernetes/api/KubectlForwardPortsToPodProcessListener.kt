package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler

/**
 * Calls [onProcessReady] with the process handler once the process is ready
 */
class KubectlForwardPortsToPodProcessListener(private val onProcessReady: (ProcessHandler) -> (Unit)) : suspend (ProcessFlowEvent) -> Unit {

  /**
   * Only the ready event reaches the callback; all other events are ignored.
   */
  override suspend fun invoke(event: ProcessFlowEvent) =
    when (event) {
      is ProcessFlowEvent.OnProcessReady -> onProcessReady.invoke(event.processHandle)
      else -> Unit
    }
}
