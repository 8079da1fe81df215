/* Stand-in for the IDE host: the id of a process handler that crosses the RPC. */
package com.intellij.execution.rpc

import kotlinx.serialization.Serializable

@Serializable
data class ProcessHandlerId(val uid: Long)
