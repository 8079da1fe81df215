/*
 * RPC interface, resolved through the platform remote API provider, that asks the remote side to
 * kill the kubectl process named by a process handler id.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.rpc.ProcessHandlerId
import com.intellij.platform.rpc.RemoteApiProviderService

import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor

import org.jetbrains.annotations.ApiStatus

@Rpc
@ApiStatus.Internal
interface KubectlProcessService : RemoteApi<Unit> {

  companion object {
    /**
     * Suspends while resolving; the result is nullable, so callers must handle the case where no
     * service is returned.
     */
    suspend fun getInstanceAsync(): KubectlProcessService? {
      return RemoteApiProviderService.resolve(remoteApiDescriptor<KubectlProcessService>())
    }
  }

  suspend fun killKubectlProcess(pid: ProcessHandlerId)
}
