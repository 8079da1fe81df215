/*
 * Declares a remote interface for obtaining Kubernetes console or shell panels for a container
 * within a given project. Both render calls return a transfer id or null, and dispose accepts an
 * id of that same type along with the project.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.actions.SelectedKubernetesResource
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor

@Rpc
interface KubernetesLuxPanelsRpc: RemoteApi<Unit> {
  /**
   * The console call also takes the selected resource, which may be null; the shell call has no
   * such parameter.
   */
  suspend fun renderConsoleFor(
    projectId: ProjectId,
    context: Context,
    selectedKubernetesResource: SelectedKubernetesResource?,
    container: KubernetesContainerObject
  ) : ComponentDirectTransferId?

  suspend fun renderShellFor(
    projectId: ProjectId,
    context: Context,
    container: KubernetesContainerObject
  ) : ComponentDirectTransferId?

  suspend fun dispose(projectId: ProjectId, id: ComponentDirectTransferId)

  companion object {
    // The implementation is resolved through the platform provider from the interface's
    // descriptor, so it can only be obtained from a coroutine.
    suspend fun getInstanceAsync(): KubernetesLuxPanelsRpc = RemoteApiProviderService.resolve(remoteApiDescriptor<KubernetesLuxPanelsRpc>())
  }
}
