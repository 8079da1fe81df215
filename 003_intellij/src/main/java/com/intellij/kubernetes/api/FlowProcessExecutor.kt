package com.intellij.kubernetes.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.components.service
import com.intellij.util.application
import kotlinx.coroutines.flow.Flow

/**
 * This is resolved as an application-level service, so there is one executor for all projects.
 */
interface FlowProcessExecutor {
  companion object {
    fun getInstance(): FlowProcessExecutor = application.service()
  }

  /**
   * Returns a flow of process events for the given command line.
   */
  fun createExecutionFlow(commandLine: GeneralCommandLine): Flow<ProcessFlowEvent>
}
