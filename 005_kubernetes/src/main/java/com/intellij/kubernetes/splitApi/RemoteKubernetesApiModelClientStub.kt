/*
 * Implements RemoteKubernetesApiModel as a client-side stub that does no work of its own. Every
 * suspend method puts its arguments into an array in declaration order. It then hands that array,
 * its own name and its raw continuation to the single invocationHandler, which alone decides how
 * the call is carried out and how the answer comes back. Through
 * suspendCoroutineUninterceptedOrReturn, the handler may either return a result at once or return
 * the coroutine-suspended marker and resume the continuation later. The stub holds no state
 * besides the handler, so it imposes no call order itself.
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
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow

/**
 * The handler uses the method name string as its dispatch key and reads arguments by position.
 * Renaming an override without changing its string literal, or reordering the arrayOf entries,
 * changes what the handler receives. The handler's Any? return is not checked here against the
 * declared return type, so a wrongly typed value only fails where the caller uses it.
 */
internal class RemoteKubernetesApiModelClientStub(val invocationHandler: (methodName: String, args: Array<out Any?>, continuation: Continuation<*>) -> Any?) : RemoteKubernetesApiModel {
  /**
   * For Unit-returning calls like this one, the handler returns either Unit or the suspended
   * marker. If it returns the marker, it must later resume cont exactly once, or this call never
   * completes.
   */
  override suspend fun scheduleApply(projectId: ProjectId, context: Context, virtualFileIds: List<VirtualFileId>): Unit = suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("scheduleApply", arrayOf(projectId, context, virtualFileIds), cont) }
  override suspend fun scheduleDelete(projectId: ProjectId, context: Context, virtualFileIds: List<VirtualFileId>): Unit =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("scheduleDelete", arrayOf(projectId, context, virtualFileIds), cont) }
  override suspend fun scheduleSetNamespace(projectId: ProjectId, context: Context, namespace: String): Unit =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("scheduleSetNamespace", arrayOf(projectId, context, namespace), cont) }
  /**
   * Flow-returning methods like this one get the Flow object itself through the handler.
   * Collecting it is left to the caller once this call has returned.
   */
  override suspend fun getClusterStatus(projectId: ProjectId, context: Context): Flow<KubernetesApiModel.EnumCusterStatus> =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("getClusterStatus", arrayOf(projectId, context), cont) }
  override suspend fun getWatchingUpdatesFlow(projectId: ProjectId, context: Context): Flow<WatchStatusChangedEvent> =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("getWatchingUpdatesFlow", arrayOf(projectId, context), cont) }
  override suspend fun getEventFlow(projectId: ProjectId, context: Context, resourceKind: KubernetesEntityKind): Flow<StateValueEventToFront> =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("getEventFlow", arrayOf(projectId, context, resourceKind), cont) }
  override suspend fun getFlowObjects(projectId: ProjectId, context: Context, resourceKind: KubernetesEntityKind): Flow<SerializedKubernetesObject> =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("getFlowObjects", arrayOf(projectId, context, resourceKind), cont) }
  override suspend fun tryConnectToCluster(projectId: ProjectId, context: Context): Unit =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("tryConnectToCluster", arrayOf(projectId, context), cont) }
  override suspend fun disconnectCluster(projectId: ProjectId, context: Context, newStatus: KubernetesApiModel.EnumCusterStatus): Unit =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("disconnectCluster", arrayOf(projectId, context, newStatus), cont) }
  override suspend fun getListUpdatesEventFlow(projectId: ProjectId, context: Context, kubernetesEntityKind: KubernetesEntityKind): Flow<SerializedApiEvent> =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("getListUpdatesEventFlow", arrayOf(projectId, context, kubernetesEntityKind), cont) }
  override suspend fun scheduleStartWatching(projectId: ProjectId, context: Context, resourceKind: KubernetesEntityKind): Unit =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("scheduleStartWatching", arrayOf(projectId, context, resourceKind), cont) }
  override suspend fun scheduleRestartWatching(projectId: ProjectId, context: Context, resourceKind: KubernetesEntityKind): Unit =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("scheduleRestartWatching", arrayOf(projectId, context, resourceKind), cont) }
  /**
   * clearWatch goes into the fourth array slot as a boxed Boolean, after resourceKind, which
   * matches the parameter order.
   */
  override suspend fun reload(projectId: ProjectId, context: Context, resourceKind: KubernetesEntityKind, clearWatch: Boolean): List<SerializedKubernetesObject> =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("reload", arrayOf(projectId, context, resourceKind, clearWatch), cont) }
  override suspend fun getValueOrEmptyList(projectId: ProjectId, context: Context, resourceKind: KubernetesEntityKind): List<SerializedKubernetesObject> =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("getValueOrEmptyList", arrayOf(projectId, context, resourceKind), cont) }
  override suspend fun scheduleStartAndAwaitResult(projectId: ProjectId, context: Context, resourceKind: KubernetesEntityKind): Boolean =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("scheduleStartAndAwaitResult", arrayOf(projectId, context, resourceKind), cont) }
  override suspend fun doStopWatching(projectId: ProjectId, context: Context, resourceKind: KubernetesEntityKind): Unit =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("doStopWatching", arrayOf(projectId, context, resourceKind), cont) }
  override suspend fun getKnownNamespaces(projectId: ProjectId, context: Context): List<String> =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("getKnownNamespaces", arrayOf(projectId, context), cont) }
  /**
   * The array holds a reference to the same PortForwarding object the caller passed in. Any
   * conversion for transport, and the way the returned Flow of process events is produced, is up
   * to the handler.
   */
  override suspend fun forwardPortsToPod(projectId: ProjectId, context: Context, portForwarding: PortForwarding): Flow<SerialisedProcessFlowEvent> =  suspendCoroutineUninterceptedOrReturn{ cont -> invocationHandler.invoke("forwardPortsToPod", arrayOf(projectId, context, portForwarding), cont) }
}
