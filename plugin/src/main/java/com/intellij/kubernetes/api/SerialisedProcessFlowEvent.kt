/*
 * Sealed set of kotlinx-serializable events for one process's lifecycle: start notification,
 * readiness, output, pending and final termination, command line, and failure to start; most carry
 * a ProcessHandlerId.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.rpc.ProcessHandlerId
import com.intellij.openapi.util.NlsContexts
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Serializable
sealed interface SerialisedProcessFlowEvent {
  @Serializable
  class OnProcessReady(val pid: ProcessHandlerId) : SerialisedProcessFlowEvent
  @Serializable
  class ProcessTerminated(val pid: ProcessHandlerId) : SerialisedProcessFlowEvent
  @Serializable
  class ProcessWillTerminate(val pid: ProcessHandlerId, val willBeDestroyed: Boolean) : SerialisedProcessFlowEvent
  @Serializable
  class StartNotified(val pid: ProcessHandlerId) : SerialisedProcessFlowEvent
  @Serializable
  class OnCommandLine(val commandLine: String) : SerialisedProcessFlowEvent
  @Serializable
  class ProcessNotStarted(val cmd: String, @NlsContexts.DialogMessage val exception: String) : SerialisedProcessFlowEvent
  @Serializable
  class OnProcessOutput(val pid: ProcessHandlerId, val text: String, val processOutputType: String) : SerialisedProcessFlowEvent
}
