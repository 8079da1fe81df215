/*
 * Streams Kubernetes pod logs and connects log views to editor tabs. buildStreamPodLogFlow builds
 * a GET to a pod's log endpoint through the local API proxy and hands it to
 * buildRestApiExecutionFlow, which turns the response body into a cold Flow of text lines;
 * collectToChannel can bridge such a flow into a channel read elsewhere. The getPodsFor helpers
 * choose the pods that belong to a workload, and buildFilePath names the file that logs are saved
 * to. openLogsInEditor either refocuses an open tab already showing the same containers or opens a
 * new one, disposing the log manager once it is redundant or its tab closes.
 */
package com.intellij.kubernetes.logs

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.RecomputableValue
import com.intellij.kubernetes.view.execution.KubernetesLogsService
import com.intellij.kubernetes.view.inEditor.KubernetesContentEditor
import com.intellij.kubernetes.view.inEditor.KubernetesServicesContentLightVirtualFile
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.kubernetes.view.ui.actions.contexts.LOG
import com.intellij.kubernetes.view.vfs.sanitizeFileName
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.kubernetes.client.openapi.JSON
import io.kubernetes.client.openapi.models.V1CronJob
import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1ReplicaSet
import io.kubernetes.client.openapi.models.V1StatefulSet
import io.kubernetes.client.openapi.models.V1Status
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readUTF8Line
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Date
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Seconds added to the computed sinceSeconds so the requested window reaches a little further back
 * than sinceTime.
 */
const val DEFAULT_STREAMING_TIME_CAPACITY = 10L

/**
 * Collection starts at once in scope, and with a BUFFERED channel the collector suspends only
 * while the buffer is full; close() runs after the flow completes, which ends iteration for
 * receivers.
 */
fun <T> collectToChannel(flow: Flow<T>, scope: CoroutineScope): ReceiveChannel<T> {
    val channel = Channel<T>(Channel.BUFFERED)
    scope.launch {
        flow.collect { channel.send(it) }
        channel.close()
    }
    return channel
}

fun buildStreamPodLogFlow(
    apiModel: KubernetesApiModel,
    namespace: String,
    podName: String,
    container: String,
    timestamps: Boolean = true,
    sinceTime: Instant? = null,
    follow: Boolean = true
): Flow<String> {
  val request = HttpRequestBuilder()
  // The request uses plain HTTP to the loopback port of apiModel.proxy, so that proxy must be
  // listening; namespace and podName go into the path unchanged.
  request.url("http://127.0.0.1:${apiModel.proxy.proxyPort}/api/v1/namespaces/$namespace/pods/$podName/log")
  request.method = HttpMethod.Get
  request.parameter("container", container)
  request.parameter("follow", follow.toString())
  if (timestamps) {
    request.parameter("timestamps", "true")
  }
  // For example, a sinceTime 30 seconds ago gives seconds = 30 and sinceSeconds=40; a null or
  // future sinceTime gives null, so the parameter is omitted.
  val seconds = parseSinceTimeToSeconds(sinceTime)
  if (seconds != null) {
    request.parameter("sinceSeconds", "${seconds + DEFAULT_STREAMING_TIME_CAPACITY}")
  }
  return buildRestApiExecutionFlow(apiModel, request)
}

/**
 * Converts [sinceTime] to the number of seconds elapsed since then (at least 1), or null if it lies in the future
 */
fun parseSinceTimeToSeconds(sinceTime: Instant?): Long? {
  // The inner return leaves the whole function. A sinceTime 0.4 seconds ago has duration.seconds
  // 0, which max raises to 1; an equal instant also gives 1.
  return sinceTime?.let {
    val now = Instant.now()
    val duration = Duration.between(sinceTime, now)
    return if (!duration.isNegative) {
        max(duration.seconds, 1)
    }
    else
        null
  }
}

/**
 * Each collection runs the HTTP request again. Cancellation is logged and rethrown, while other
 * exceptions are only logged, so the flow then completes without error.
 */
fun buildRestApiExecutionFlow(apiModel: KubernetesApiModel, builder: HttpRequestBuilder): Flow<String> = flow {
    try {
        HttpStatement(builder, apiModel.ktorClient).execute { response ->
            try {
                val channel: ByteReadChannel = response.bodyAsChannel()
                // Reading stops when the collector's coroutine is cancelled or the body has been
                // fully read.
                while (currentCoroutineContext().isActive && !channel.isClosedForRead) {
                    val line = channel.readUTF8Line()
                    if (line == null) {
                      // the connection was closed, no retry is made
                      LOG.warn("Null received instead of log, connection ${builder.url} canceled")
                      break
                    }
                    // a line that parses as a Status object ends the stream instead of being emitted as log
                    val maybeStatus = runCatching {
                      // The warning after deserialize runs only when deserialize did not throw, so
                      // it fires only for lines accepted as V1Status.
                      JSON().deserialize<V1Status>(line, V1Status::class.java)
                      LOG.warn("Status kind received instead of log\n$line")
                    }
                    if (maybeStatus.isSuccess) break
                    emit(line)
                }
              // The status is checked only after the loop, so a non-success body is still read
              // line by line first.
              if (response.status.isSuccess()) LOG.info("Http ${builder.method} to ${builder.url} request succeeded")
              else LOG.info("Http ${builder.method} to ${builder.url} request failed, status: ${response.status}")
            }
            catch (cancellation: CancellationException) {
              // Cancelling the response before rethrowing releases the connection while
              // cancellation keeps propagating.
              response.cancel(cancellation)
              throw cancellation
            }
            catch(e: Exception) {
              LOG.warn(e)
            }
            finally {
              LOG.info("Http ${builder.method} to ${builder.url} finished with ${response.status.value} code")
            }
        }
    }
    catch (cancellation: CancellationException) {
        LOG.info("Rest Api Execution Flow collection was canceled")
        throw cancellation
    }
    catch (e: Exception) {
        LOG.info(e)
    }
}
fun getPodsForDeployment(
  pods: List<V1Pod>,
  deployment: V1Deployment
): List<V1Pod> {
  // A workload without matchLabels yields no pods. A pod matches when its labels contain every
  // selector pair, with extra labels allowed: selector {app=web} matches pod {app=web, tier=fe}
  // but not {app=api}; matchExpressions are not consulted.
  val matchLabels = deployment.spec?.selector?.matchLabels?.entries ?: return emptyList()
  return pods.filter { pod ->
    pod.metadata?.labels?.entries?.containsAll(matchLabels) == true
  }
}


fun getPodsForStatefulSet(
  pods: List<V1Pod>,
  statefulSet: V1StatefulSet
): List<V1Pod> {
  // Same label-subset match as for deployments; a StatefulSet with no matchLabels gives an empty
  // list.
  val matchLabels = statefulSet.spec?.selector?.matchLabels?.entries ?: return emptyList()
  return pods.filter { pod ->
    pod.metadata?.labels?.entries?.containsAll(matchLabels) == true
  }
}

fun getPodsForDaemonSet(
  pods: List<V1Pod>,
  daemonSet: V1DaemonSet
): List<V1Pod> {
  // A DaemonSet's pods are found by the same label-subset rule.
  val matchLabels = daemonSet.spec?.selector?.matchLabels?.entries ?: return emptyList()
  return pods.filter { pod ->
    pod.metadata?.labels?.entries?.containsAll(matchLabels) == true
  }
}

fun getPodsForReplicaSet(
  pods: List<V1Pod>,
  replicaSet: V1ReplicaSet
): List<V1Pod> {
  // ReplicaSet pods are matched by the same selector subset test.
  val matchLabels = replicaSet.spec?.selector?.matchLabels?.entries ?: return emptyList()
  return pods.filter { pod ->
    pod.metadata?.labels?.entries?.containsAll(matchLabels) == true
  }
}

fun getPodsForJob(
  pods: List<V1Pod>,
  job: V1Job
): List<V1Pod> {
  // A Job whose selector has no matchLabels returns no pods here.
  val matchLabels = job.spec?.selector?.matchLabels?.entries ?: return emptyList()
  return pods.filter { pod ->
    pod.metadata?.labels?.entries?.containsAll(matchLabels) == true
  }

}

fun getPodsForCronJob(
  pods: List<V1Pod>,
  cronJob: V1CronJob
): List<V1Pod> {
  // Pods are matched by substring: a job-name label containing the cron job name anywhere counts,
  // so "backup" matches a Job named "backup-123". A cron job without a name yields no pods.
  val cronJobName = cronJob.metadata?.name ?: return emptyList()
  return pods.filter { pod ->
    pod.metadata?.labels?.get("batch.kubernetes.io/job-name")?.contains(cronJobName) == true
  }
}
suspend fun buildFilePath(stateManager: KubernetesLogStateManager): Path {
  val settings = KubernetesLogsSettings.getInstance()
  // With the timestamp setting off the name is "Cluster-logs.log"; with it on it follows
  // "Cluster-logs-yyyyMMdd-HHmmss.log" in local time.
  val timestamp = buildString {
    if (settings.timestampedLogName) {
      append("-" + SimpleDateFormat("yyyyMMdd-HHmmss").format(Date()))
    }
  }
  val symbols = listOf(
    stateManager.apiModel.currentContext,
    stateManager.apiModel.namespace
  )

  // Context and namespace are sanitized into path segments that KubernetesLogsService combines
  // with the file name.
  val pathParts = symbols.map { symb -> sanitizeFileName(symb) }
  val defaultLogFileName = "Cluster-logs$timestamp.log"
  return KubernetesLogsService.getInstance(stateManager.apiModel.project)
    .buildLogFilePath(settings, defaultLogFileName, pathParts)
}

fun openLogsInEditor(project: Project, apiModel: KubernetesApiModel, parentDisposable: Disposable, logManager: KubernetesContextLogsManager,
                     selectedComponent: Any, overrideTabName: String? = null) {
  KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED.log(project, "logs-log-tab-opened-action")
  // The value is read once, when the new file is created.
  val presentationValue = RecomputableValue {
    PresentationData().apply {
      presentableText = overrideTabName ?: "Logs of ${apiModel.currentContext} cluster"
      setIcon(KubernetesIcons.Kubernetes_Y)
    }
  }
  val logTabPanel = logManager.uiManager.logTabPanel
  // Only the first entry's name is used, with a count of the rest: three entries whose first is
  // "web-1" give "Logs of: web-1+ 2". An empty list gives the cluster name instead.
  val containerName = buildString {
    append("Logs of: ")
    val podName = logManager.stateManager.currentContainers.value.firstOrNull()?.metadata?.name ?: "${apiModel.currentContext} cluster"
    append(podName)
    if (logManager.stateManager.currentContainers.value.size > 1) {
      append("+ ${logManager.stateManager.currentContainers.value.size - 1}")
    }
  }
  val fileEditorManager = (FileEditorManager.getInstance(project) as FileEditorManagerEx)
  // An open Kubernetes editor is reused only when it shows the same container list and the same
  // cluster-events setting.
  val currentFile = fileEditorManager.allEditors
    .filterIsInstance<KubernetesContentEditor>()
    .firstOrNull {
      it.file.logManager?.stateManager?.currentContainers?.value == logManager.stateManager.currentContainers.value &&
      it.file.logManager?.stateManager?.addClusterEventsAsLogs?.value == logManager.stateManager.addClusterEventsAsLogs.value
    }?.file
  if (currentFile != null) {
    fileEditorManager.openFile(currentFile, null, FileEditorOpenOptions(reuseOpen = true, usePreviewTab = true, requestFocus = true))
    // The reused file keeps its own manager, so the manager passed in is no longer needed and is
    // disposed.
    Disposer.dispose(logManager)
    return
  }
  val newFile = KubernetesServicesContentLightVirtualFile(logTabPanel, selectedComponent, presentationValue.getValue(),
                                                          containerName, parentDisposable, logManager)
  // The connection is bound to the state manager's coroutine scope, so the subscription ends when
  // that scope ends.
  val messageBusConnection = project.messageBus.connect(logManager.stateManager.coroutineScope)
  messageBusConnection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
    override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
      // Closing any other file leaves this manager alive; only closing this tab's file disposes
      // it.
      if (file != newFile) return
      Disposer.dispose(logManager)
    }
  })

  // The listener is registered before the file opens, so a close of this tab always reaches it.
  fileEditorManager.openFile(newFile, null, FileEditorOpenOptions(reuseOpen = true, usePreviewTab = true, requestFocus = true))
}
