/*
 * Converts process flow events for one process into serialisable events, replacing the process
 * handler with an id. OnProcessReady stores the handler globally in the given coroutine scope and
 * keeps the returned id. Start, termination and output events that follow reuse that id, so
 * OnProcessReady must be serialised before them; otherwise reading the uninitialised id throws.
 * Command-line and not-started events carry no id.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.rpc.ProcessHandlerId
import com.intellij.platform.kernel.ids.storeValueGlobally
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal class SingleProcessStatefulSerializer(private val coroutineScope: CoroutineScope) {

  private lateinit var processHandlerId: ProcessHandlerId

  /**
   * Output subtypes become the strings "SYSTEM", "STDOUT" and "STDERR". ProcessNotStarted uses an
   * empty message when the exception message is null. Any unmatched subtype throws
   * UnsupportedOperationException.
   */
  fun serialize(event: ProcessFlowEvent): SerialisedProcessFlowEvent = when (event) {
    is ProcessFlowEvent.OnCommandLine -> event.commandLine.run(SerialisedProcessFlowEvent::OnCommandLine)

    is ProcessFlowEvent.StartNotified -> SerialisedProcessFlowEvent.StartNotified(processHandlerId)

    is ProcessFlowEvent.ProcessTerminated -> SerialisedProcessFlowEvent.ProcessTerminated(processHandlerId)

    is ProcessFlowEvent.ProcessWillTerminate -> SerialisedProcessFlowEvent.ProcessWillTerminate(processHandlerId, event.willBeDestroyed)

    is ProcessFlowEvent.OnProcessOutput -> when (event) {
      is ProcessFlowEvent.OnProcessOutput.OnSystem -> SerialisedProcessFlowEvent.OnProcessOutput(processHandlerId, event.processEvent.text,
                                                                                                 "SYSTEM")
      is ProcessFlowEvent.OnProcessOutput.OnStdOut -> SerialisedProcessFlowEvent.OnProcessOutput(processHandlerId, event.processEvent.text,
                                                                                                 "STDOUT")
      is ProcessFlowEvent.OnProcessOutput.OnStdError -> SerialisedProcessFlowEvent.OnProcessOutput(processHandlerId, event.processEvent.text,
                                                                                                   "STDERR")
    }

    is ProcessFlowEvent.ProcessNotStarted -> SerialisedProcessFlowEvent.ProcessNotStarted(event.exception.commandLine.commandLineString, event.exception.message
                                                                                                                                       ?: "")

    is ProcessFlowEvent.OnProcessReady -> {
      // The stored handler is tied to coroutineScope. A second OnProcessReady overwrites the id,
      // so later events refer to the newest handler.
      processHandlerId = storeValueGlobally(coroutineScope, event.processHandle, ProcessHandlerValueIdType)

      SerialisedProcessFlowEvent.OnProcessReady(processHandlerId)
    }

    else -> throw UnsupportedOperationException("unknown event type: $event")
  }
}
