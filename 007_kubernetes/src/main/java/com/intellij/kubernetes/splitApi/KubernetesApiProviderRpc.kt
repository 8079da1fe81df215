/*
 * Remote interface for querying a project's Kubernetes API provider. It streams provider, refresh,
 * context-change, kubeconfig and selected-context state as flows, and offers calls to set the
 * selected context, initialize the provider and remove contexts. Callers get the stub through the
 * companion's getInstanceAsync.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.config.Context
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService

import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor

import kotlinx.coroutines.flow.Flow

@Rpc
interface KubernetesApiProviderRpc:RemoteApi<Unit> {
  /**
   * Every call takes a project id, so one stub serves all projects.
   */
  suspend fun getProviderState(projectId: ProjectId): Flow<KubernetesClientContextState>

  suspend fun getIsRefreshing(projectId: ProjectId): Flow<Boolean>

  suspend fun kubeConfigFilesUrls(projectId: ProjectId): List<String>

  suspend fun contextChangesFlow(projectId: ProjectId): Flow<SerializedApiEvent>

  suspend fun configStateFlow(projectId: ProjectId): Flow<KubernetesApiProviderInterface.KubeconfigState>

  /**
   * The flow emits nullable contexts, so collectors must handle a missing selection.
   */
  suspend fun getSelectedContext(projectId: ProjectId): Flow<Context?>

  suspend fun setContextToSettings(projectId: ProjectId, context: Context?)

  suspend fun initIfNecessary(projectId: ProjectId): KubernetesApiProviderInterface.KubeconfigState

  suspend fun removeContexts(projectId: ProjectId, contexts: List<Context>): List<Context>

  companion object {
    // Resolves the stub through the platform remote API service on every call, since nothing is
    // cached here.
    suspend fun getInstanceAsync(): KubernetesApiProviderRpc {
      return RemoteApiProviderService.resolve(remoteApiDescriptor<KubernetesApiProviderRpc>())
    }
  }
}
