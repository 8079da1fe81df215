package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler

/**
 * Calls [onProcessReady] with the process handler once the process is ready
 */
class KubectlAttachPodConsoleProcessListener(private val onProcessReady: (ProcessHandler) -> (Unit)) : suspend (ProcessFlowEvent) -> Unit {

  /**
   * Only the ready event is acted on; every other event is ignored and returns Unit.
   */
  override suspend fun invoke(event: ProcessFlowEvent) =
    when (event) {
      is ProcessFlowEvent.OnProcessReady -> onProcessReady.invoke(event.processHandle)
      else -> Unit
    }
}
