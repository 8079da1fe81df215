/*
 * Declares a suspendable remote API through which Kubernetes UI actions are requested for a
 * project identified by a ProjectId. These actions include deleting an element, connecting a
 * cluster, opening kubeconfig or logs, Telepresence, context handling, resource views and
 * settings. Callers get an implementation from getInstanceAsync, which resolves the descriptor
 * object through RemoteApiProviderService. The descriptor's signatures and the client stub must
 * match these declarations name for name and parameter for parameter. Every method returns Unit,
 * so a call reports only completion or a thrown failure.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.actions.ContextConfigText
import com.intellij.kubernetes.view.ui.actions.DeleteDataContext
import com.intellij.kubernetes.view.ui.actions.SelectedKubernetesResource
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService

import fleet.rpc.RemoteApi
import fleet.rpc.Rpc

@Rpc
interface KubernetesActionsRpcService: RemoteApi<Unit> {

  companion object {
    /**
     * Each call resolves the same descriptor object, so that descriptor must know every method
     * declared below, or dispatch fails.
     */
    suspend fun getInstanceAsync(): KubernetesActionsRpcService {
      val remoteApiDescriptor = KubernetesActionsRpcServiceRemoteApiDescriptorImpl
                                ?: throw IllegalStateException("Couldn't get remoteApiDescriptor for ${KubernetesActionsRpcService::class}, enable RPC plugin")
      return RemoteApiProviderService.resolve(remoteApiDescriptor)
    }
  }

  suspend fun deleteElement(
    projectId: ProjectId,
    context: DeleteDataContext,
  )

  suspend fun connectCluster(
    projectId: ProjectId,
    context: Context,
  )

  suspend fun openKubeConfigAction(
    projectId: ProjectId,
    context: Context,
  )

  suspend fun openLogsInEditor(
    projectId: ProjectId,
    context: Context,
    containers: List<KubernetesContainerObject>,
  )

  /**
   * namespaceToSelect is the only nullable parameter in the interface, and the descriptor encodes
   * it with a nullable String serializer so that null survives the transfer.
   */
  suspend fun telepresenceConnectAction(
    projectId: ProjectId,
    context: Context,
    namespaceToSelect: String?,
  )

  suspend fun kubernetesAddContextAction(
    projectId: ProjectId,
  )

  suspend fun kubernetesAttachContextAction(
    projectId: ProjectId,
  )

  suspend fun selectAndConnectKubernetesContextsAction(
    projectId: ProjectId,
    contextConfig: ContextConfigText,
  )

  suspend fun viewResourceInFile(
    projectId: ProjectId,
    context: Context,
    selectedKubernetesResource: SelectedKubernetesResource,
    describe: Boolean,
  )

  suspend fun downloadLogs(
    projectId: ProjectId,
    context: Context,
    containers: List<KubernetesContainerObject>,
  )

  suspend fun scheduleShowSettings(
    projectId: ProjectId,
  )
}
