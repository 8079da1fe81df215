/*
 * Declares a remote interface for reading and writing boolean advanced-settings options by string
 * id. Both calls suspend, and callers obtain the instance from the companion's resolver inside a
 * coroutine.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor

@Rpc
interface KubernetesSettingsRpcService: RemoteApi<Unit> {
  suspend fun getAdvancedSettingsBoolOption(id: String): Boolean

  suspend fun setAdvancedSettingsBoolOption(id: String, value: Boolean)

  companion object {
    suspend fun getInstanceAsync(): KubernetesSettingsRpcService = RemoteApiProviderService.resolve(remoteApiDescriptor<KubernetesSettingsRpcService>())
  }
}
