/*
 * Declares a backend id type that maps ProcessHandlerId keys to ProcessHandler values, building
 * ids through the ProcessHandlerId constructor.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.rpc.ProcessHandlerId
import com.intellij.platform.kernel.ids.BackendValueIdType
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal object ProcessHandlerValueIdType : BackendValueIdType<ProcessHandlerId, ProcessHandler>(::ProcessHandlerId)
