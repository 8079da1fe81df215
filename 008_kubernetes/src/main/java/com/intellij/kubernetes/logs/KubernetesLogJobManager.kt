/*
 * Downloads the logs of several containers into one file, merged into a single ordered stream.
 * launchDownloadLogs picks a file path and runs the merge under a cancellable background progress.
 * It then refreshes the file system and opens the file in an editor. The merge opens one channel
 * per container and runs a k-way merge through a priority queue that holds the head line of each
 * stream. Lines rejected by the filter model are dropped but still advance their stream.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.ide.progress.withBackgroundProgress
import java.util.PriorityQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.mapNotNull

private val LOG: Logger = Logger.getInstance(KubernetesLogJobController::class.java)

private suspend fun performMergeLogsDownload(
  stateManager: KubernetesLogStateManager,
  containers: List<KubernetesContainerObject>,
  presentationOptions: KubernetesLogPresentationSettings,
  onOutputLine: (String) -> Unit,
) {
  supervisorScope {
    // Every stream uses the same TimeSlice beginTime as its since value, so all containers start
    // from one point in time.
    val timeSlice = TimeSlice()

    // Keys are "podName containerName". The merge loop looks up the next line by each log's
    // source, so source must match this key. Containers that share a key collapse into one entry.
    val streamingFlows: Map<String, ReceiveChannel<KubernetesContextLog>> = containers.associate {
      "${it.parentPod.metadata!!.name} ${it.name}" to stateManager.apiModel.buildStreamPodLogFlow(
        namespace = it.parentPod.metadata!!.namespace!!,
        pod = it.parentPod.metadata!!.name!!,
        container = it.name,
        since = timeSlice.beginTime,
        previous = false,
      ).mapNotNull { line -> KubernetesContextLog.fromString(line, it) }
        .collectToChannel(scope = this)
    }

    val logsQueue = PriorityQueue<KubernetesContextLog>()

    // A stream that closes or fails before yielding a first line is skipped and never joins the
    // merge.
    for (stream in streamingFlows.values) {
      // queue first elements of all streams
      stream.receiveCatching().getOrNull()?.let { logsQueue.add(it) } ?: continue
    }

    // Each poll refills the queue from the polled line's stream. For streams A(1,4) and B(2,3),
    // the output is 1, 2, 3, 4, and the loop ends when every stream is exhausted.
    while (logsQueue.isNotEmpty()) {
      // if got smallest line add it to the output and move to next line in its stream
      logsQueue.poll()?.also { firstLog ->
        if (stateManager.filterModel.apply(firstLog)) {
          (firstLog.toString(presentationOptions) + "\n").also {
            onOutputLine(it)
          }
        }
      }!!.also { recentlyAdded ->
        streamingFlows[recentlyAdded.source]?.receiveCatching()?.getOrNull()?.let { nextLog ->
          logsQueue.add(nextLog)
        }
      }
    }
  }
}

/**
 * Runs in the state manager's coroutineScope and does nothing when buildFilePath returns null.
 */
fun KubernetesLogStateManager.launchDownloadLogs() = coroutineScope.launch {
  buildFilePath()?.also { downloadedFile ->
    withBackgroundProgress(
      project = apiModel.project,
      title = KubernetesBundle.message("k8s.logs.progress.bar.title.downloading.logs"),
      cancellable = true
    ) {
      // The container list and presentation settings are read once, when the download starts.
      apiModel.download(path = downloadedFile) { appendLine ->
        performMergeLogsDownload(
          stateManager = this@launchDownloadLogs,
          containers = currentContainers.value,
          presentationOptions = presentationSettingsStateFlow.value,
          onOutputLine = appendLine,
        )
      }
    }
    // The file system is refreshed first so the newly written file can be found.
    VirtualFileManager.getInstance().refreshWithoutFileWatcher(true)
    // Editor navigation has to run on the EDT.
    LocalFileSystem.getInstance().refreshAndFindFileByNioFile(downloadedFile)?.also { virtualFile ->
      withContext(Dispatchers.EDT) { OpenFileDescriptor(apiModel.project, virtualFile).navigate(true) }
    }
  }
}
