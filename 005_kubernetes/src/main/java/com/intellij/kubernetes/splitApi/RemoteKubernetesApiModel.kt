/*
 * Declares the RPC surface through which a frontend drives the backend Kubernetes API model. It
 * covers scheduling apply, delete and namespace changes, connecting and disconnecting clusters,
 * and starting, restarting and stopping watches per entity kind. It also covers reading objects,
 * events and status either as one-off lists or as flows. getInstanceAsync resolves a client for
 * the interface through RemoteApiProviderService using the descriptor object.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.ide.vfs.VirtualFileId
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.SerialisedProcessFlowEvent
import com.intellij.kubernetes.util.StateValueEventToFront
import com.intellij.kubernetes.util.WatchStatusChangedEvent
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.Rpc
import kotlinx.coroutines.flow.Flow

/**
 * RPC interface to the Kubernetes API model on the backend.
 *
 * Every call is addressed by the project and the cluster context; arguments and results
 * are serializable data or flows of it.
 */
@Rpc
interface RemoteKubernetesApiModel : RemoteApi<Unit> {

  /**
   * Files are passed as VirtualFileId values rather than as their contents.
   */
  suspend fun scheduleApply(projectId: ProjectId, context: Context, virtualFileIds: List<VirtualFileId>)

  suspend fun scheduleDelete(projectId: ProjectId, context: Context, virtualFileIds: List<VirtualFileId>)

  suspend fun scheduleSetNamespace(projectId: ProjectId, context: Context, namespace: String)

  /**
   * Status arrives as a flow the caller collects, not as a single value.
   */
  suspend fun getClusterStatus(projectId: ProjectId, context: Context): Flow<KubernetesApiModel.EnumCusterStatus>

  suspend fun getWatchingUpdatesFlow(projectId: ProjectId, context: Context): Flow<WatchStatusChangedEvent>

  /**
   * entityString selects which kind of entity the state events belong to.
   */
  suspend fun getEventFlow(projectId: ProjectId, context: Context, entityString: KubernetesEntityKind): Flow<StateValueEventToFront>

  suspend fun getFlowObjects(projectId: ProjectId, context: Context, entityString: KubernetesEntityKind): Flow<SerializedKubernetesObject>

  suspend fun tryConnectToCluster(projectId: ProjectId, context: Context)

  /**
   * The status to move to is chosen by the caller and passed in as newStatus.
   */
  suspend fun disconnectCluster(projectId: ProjectId, context: Context, newStatus: KubernetesApiModel.EnumCusterStatus)

  suspend fun getListUpdatesEventFlow(projectId: ProjectId, context: Context, entityString: KubernetesEntityKind): Flow<SerializedApiEvent>

  suspend fun scheduleStartWatching(projectId: ProjectId, context: Context, entityString: KubernetesEntityKind)

  suspend fun scheduleRestartWatching(projectId: ProjectId, context: Context, entityString: KubernetesEntityKind)

  /**
   * clearWatch is forwarded with the request; the reloaded objects come back in serialized form.
   */
  suspend fun reload(projectId: ProjectId, context: Context, entityKind: KubernetesEntityKind, clearWatch: Boolean): List<SerializedKubernetesObject>

  suspend fun getValueOrEmptyList(projectId: ProjectId, context: Context, entityKind: KubernetesEntityKind): List<SerializedKubernetesObject>

  /**
   * Unlike the schedule methods, this one suspends until a Boolean result comes back.
   */
  suspend fun scheduleStartAndAwaitResult(projectId: ProjectId, context: Context, entityKind: KubernetesEntityKind): Boolean

  suspend fun doStopWatching(projectId: ProjectId, context: Context, entityKind: KubernetesEntityKind)

  suspend fun getKnownNamespaces(projectId: ProjectId, context: Context): List<String>

  /**
   * Port-forwarding progress is reported as a flow of serialized process events rather than a
   * single result.
   */
  suspend fun forwardPortsToPod(
    projectId: ProjectId,
    context: Context,
    portForwarding: PortForwarding
  ): Flow<SerialisedProcessFlowEvent>


  companion object {
    suspend fun getInstanceAsync(): RemoteKubernetesApiModel {
      val remoteApiDescriptor: RemoteApiDescriptor<RemoteKubernetesApiModel> =
        RemoteKubernetesApiModelRemoteApiDescriptorImpl
          ?: error("Couldn't get remoteApiDescriptor for ${RemoteKubernetesApiModel::class}, enable RPC plugin")

      // Resolving the descriptor yields an implementation of the interface whose calls go over
      // RPC.
      val remoteKubernetesApiModelAPI: RemoteKubernetesApiModel = RemoteApiProviderService.resolve(remoteApiDescriptor)
      return remoteKubernetesApiModelAPI
    }
  }
}
