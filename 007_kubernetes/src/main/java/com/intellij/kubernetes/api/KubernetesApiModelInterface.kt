/*
 * Contract for one Kubernetes cluster connection: it exposes the selected context and namespace,
 * the cluster status as a state flow, and listing, reading and deleting of resources keyed by
 * KubernetesEntity descriptors. It also offers a state watcher per entity and process-backed
 * actions such as log streaming, console attach, shell and port forwarding. Long actions are
 * suspend functions with nullable results, while the schedule methods return a Job the caller can
 * join or cancel. As a CheckedDisposable, an instance can report whether it has been disposed.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.KubernetesWatchApiStatistics
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.api.execution.ExecutionFlowParameters
import com.intellij.kubernetes.api.execution.ExecutionFlowParametersBuilder
import com.intellij.kubernetes.logs.KubernetesContextLogInterface
import com.intellij.kubernetes.logs.pattern.matching.PatternMatchingModel
import com.intellij.kubernetes.telepresence.TelepresenceModelInterface
import com.intellij.kubernetes.util.KubernetesStateWatcher
import com.intellij.kubernetes.util.WatchStatusChangedEvent
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile

import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Pod

import java.nio.file.Path

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface KubernetesApiModelInterface : CheckedDisposable {
  val coroutineScope: CoroutineScope
  val apiProvider: KubernetesApiProviderInterface
  val proxy: KubernetesProxyState
  val currentContextObject: Context
  val namespaceForRequest: String
  val namespaceChangedFlow: Flow<Unit>
  val telepresenceModel: TelepresenceModelInterface
  @Deprecated("Unpredictable behavior, use getKnownNamespaces()")
  val knownNamespaces: Set<String>
  /**
   * A Channel hands each sent log context to a single receiver, so only one consumer takes any
   * given log.
   */
  val logsToProcessPatterns: Channel<KubernetesContextLogInterface>
  val logsPatterMatchingModel: PatternMatchingModel

  fun getProject(): Project

  /**
   * A StateFlow always holds a current value, so readers get a status without waiting;
   * disconnectCluster takes the status to move to from the same enum.
   */
  val clusterStatus: StateFlow<KubernetesApiModel.EnumCusterStatus>

  fun getCurrentContext(): String

  fun getNamespace(): String

  fun isValid(): Boolean

  fun getErrorMessage(): String?

  fun isConnected(): Boolean

  fun isAllNamespaces(): Boolean

  /**
   * The entity descriptor fixes both the item type T and the list type L, and read and delete take
   * the same descriptor; callers must handle a null list.
   */
  suspend fun <T : KubernetesObject, L : KubernetesListObject> list(entity: KubernetesEntity<T, L>): L?

  suspend fun <T : KubernetesObject> read(resource: T, entity: KubernetesEntity<T, *>, describe: Boolean = false): String?

  suspend fun <T : KubernetesObject> delete(resource: T, entity: KubernetesEntity<T, *>): @NlsSafe String?

  fun scheduleSetNamespace(namespace: String): Job

  fun scheduleRefresh(): Job

  /**
   * The callback receives the ProcessHandler so the caller can attach it to a console;
   * attachPodConsole, runPodShell and streamDeploymentLog follow the same pattern.
   */
  suspend fun streamPodLog(pod: V1Pod,
                           container: KubernetesContainerObject,
                           onProcessReady: (ProcessHandler) -> Unit): Int?

  suspend fun downloadPodLog(pod: V1Pod, container: KubernetesContainerObject, logFilePath: Path): Unit?

  suspend fun attachPodConsole(pod: V1Pod,
                               containerName: String,
                               stdin: Boolean,
                               tty: Boolean,
                               onProcessReady: (ProcessHandler) -> Unit): Int?

  suspend fun runPodShell(pod: V1Pod, containerName: String, onProcessReady: (ProcessHandler) -> Unit): Int?

  fun forwardPortsToPod(portForwarding: PortForwarding): Flow<ProcessFlowEvent>

  /**
   * adjust receives the builder so the caller can change the kubectl parameters it produces;
   * callers must handle a null result.
   */
  suspend fun prepareKubectlCommand(adjust: (ExecutionFlowParametersBuilder) -> Unit): ExecutionFlowParameters?

  suspend fun streamDeploymentLog(deployment: V1Deployment, onProcessReady: (ProcessHandler) -> Unit): Int?

  suspend fun downloadDeploymentLog(deployment: V1Deployment, logFilePath: Path): Unit?

  suspend fun downloadCustomResourceDefinitions(path: Path): Int?

  suspend fun downloadOpenApi(path: Path): Int?

  fun <T : KubernetesObject, L : KubernetesListObject> getResource(entity: KubernetesEntity<T, L>): KubernetesStateWatcher<T>

  suspend fun getKnownNamespaces(): Set<String>?

  val isSelectedAsCurrentCluster: Boolean

  val resourcesList: Collection<KubernetesStateWatcher<*>>

  val watchApiUsageStatistic: KubernetesWatchApiStatistics

  val isWatchingForSomeResource: Boolean

  /**
   * Events emitted here have the same WatchStatusChangedEvent type as getWatchingUpdatesFlow,
   * whose getter suspends and may return null instead of a flow.
   */
  fun emitWatchStatusUpdatedEvent(event: WatchStatusChangedEvent)

  suspend fun getWatchingUpdatesFlow(): Flow<WatchStatusChangedEvent>?

  suspend fun tryConnectToCluster(): Unit?

  suspend fun disconnectCluster(newStatus: KubernetesApiModel.EnumCusterStatus): Unit?

  fun scheduleApply(virtualFiles: List<VirtualFile>): Job

  /**
   * Like scheduleApply, it takes files rather than resource objects and returns a Job so the
   * caller can wait for or cancel the work.
   */
  fun scheduleDelete(virtualFiles: List<VirtualFile>): Job

  suspend fun refresh(): Unit?
}
