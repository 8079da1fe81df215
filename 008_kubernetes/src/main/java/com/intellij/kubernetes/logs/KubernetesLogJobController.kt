/*
 * Delivers the logs of Kubernetes containers, and optionally cluster events, to a callback through
 * coroutine jobs. The controller registers itself as a child of the API provider's disposable. It
 * also disposes itself as soon as the cluster status turns NotConnected, and disposing cancels the
 * state manager's coroutine scope. Each streaming job counts itself in the state manager's
 * streamingLogsStatusFlow while it runs and starts one child coroutine per container. Depending on
 * whether the time slice has an end time, it either watches events live or reads them once.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.KubernetesWatchFactory
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import io.kubernetes.client.openapi.models.CoreV1Event
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

class KubernetesLogJobController(
    private val stateManager: KubernetesLogStateManager
) : Disposable {

    /**
     * The scope belongs to the state manager, so the cancel in dispose() also stops everything
     * else launched in it.
     */
    private val coroutineScope: CoroutineScope
        get() = stateManager.coroutineScope

    init {
        // Once the cluster is no longer connected, the controller and all its log jobs are disposed
        Disposer.register(stateManager.apiModel.apiProvider, this)
        monitorClusterStatus()
    }

    private fun monitorClusterStatus() {
        // The collector runs in the same scope that dispose() cancels, so the first NotConnected
        // status also ends this collection.
        coroutineScope.launch {
            stateManager.apiModel.clusterStatus
                .filterIsInstance<KubernetesApiModel.NotConnected>()
                .collect { Disposer.dispose(this@KubernetesLogJobController) }
        }
    }

    /**
     * Creates a lazily started job that streams the logs of the given containers.
     * If [addEventsAsLogs] is true, cluster events are delivered as logs as well.
     */
    internal fun createStreamingLogsJob(
        coroutineScope: CoroutineScope,
        containers: List<KubernetesContainerObject>,
        addEventsAsLogs: Boolean,
        timeSlice: TimeSlice,
        onNewLog: suspend (KubernetesContextLog, TimeSlice) -> Unit,
    ): Job {
        // With LAZY start nothing runs, and the counter is not incremented, until the caller
        // starts or joins the returned job.
        return coroutineScope.launch(start = CoroutineStart.LAZY) {
            try {
                // The finally block decrements even on cancellation, so two running jobs give 2,
                // and the count falls back to 0 once both have ended.
                stateManager.streamingLogsStatusFlow.getAndUpdate { it + 1 }
                // coroutineScope waits for all children, so the decrement happens only after every
                // container stream and the event stream have finished or been cancelled.
                coroutineScope {
                    containers.forEach { container ->
                        launch(Dispatchers.Default) {
                            streamContainerLogs(container, timeSlice, onNewLog)
                        }
                    }
                    if (addEventsAsLogs) {
                        launch {
                            // An open-ended slice watches new events as they arrive, while a
                            // bounded slice reads the existing event lists once.
                            if (timeSlice.endTime == null) {
                                streamClusterEvents(timeSlice, onNewLog)
                            } else {
                                getClusterEvents(timeSlice, onNewLog)
                            }
                        }
                    }
                }
            } finally {
                stateManager.streamingLogsStatusFlow.getAndUpdate { it - 1 }
            }
        }
    }

    // Streams the logs of a container starting at the time slice's begin time.
    // New logs are followed only if the time slice has no endTime; logs after endTime end the stream.
    private suspend fun streamContainerLogs(
        container: KubernetesContainerObject,
        timeSlice: TimeSlice,
        onNewLog: suspend (KubernetesContextLog, TimeSlice) -> Unit
    ) {
        // Errors other than cancellation are logged and swallowed here, so a broken container
        // stream ends quietly and its siblings keep going.
        try {
            // The flow is cold, so the log request is built only when collect below starts; lines
            // for which fromString returns null are dropped.
            val logFlow = flow {
                emitAll(
                    buildStreamPodLogFlow(
                        apiModel = stateManager.apiModel,
                        namespace = container.parentPod.metadata!!.namespace!!,
                        podName = container.parentPod.metadata!!.name!!,
                        container = container.name,
                        beginTime = timeSlice.beginTime,
                        streamLogs = timeSlice.endTime == null
                    ).mapNotNull { KubernetesContextLog.fromString(it, container) }
                )
            }

            // logs are handed to onNewLog() one after another, in the order they arrive
            logFlow.collect { log ->
                if (timeSlice.endTime != null && log.timestamp.isAfter(timeSlice.endTime)) {
                    // With endTime 12:00, the first log stamped 12:00:01 stops collection, and a
                    // CancellationException from a child launch ends only that child, not its
                    // sibling streams.
                    throw CancellationException("Log timestamp exceeds time slice")
                }
                onNewLog(log, timeSlice)
            }
        } catch (e: CancellationException) {
            LOG.info("Streaming logs for container ${container.name} cancelled")
            // Rethrowing keeps cancellation intact, because swallowing it would make a cancelled
            // stream look like a normal completion.
            throw e
        } catch (e: Exception) {
            LOG.warn("Error streaming logs for container ${container.name}", e)
        }
    }

    private suspend fun streamClusterEvents(
        timeSlice: TimeSlice,
        onNewLog: suspend (KubernetesContextLog, TimeSlice) -> Unit
    ) {
        // This guard matches the choice made in createStreamingLogsJob; if it is reached, it only
        // logs an error and returns.
        if (timeSlice.endTime != null) {
            LOG.error(IllegalStateException("Time slice for cluster events must be unbounded"))
            return
        }
        try {
            val watch = KubernetesWatchFactory.createResourceWatch(KubernetesEntity.Event, stateManager.apiModel)
            for (event in watch) {
                // If the watch yields an object of another type, this cast throws, and the generic
                // catch below logs the error.
                val k8sEvent = event.`object` as CoreV1Event
                val log = KubernetesContextLog.fromEvent(k8sEvent)
                onNewLog(log, timeSlice)
            }
        } catch (e: CancellationException) {
            LOG.info("Streaming cluster events cancelled")
            throw e
        } catch (e: Exception) {
            LOG.warn("Error streaming cluster events", e)
        }
    }

    private suspend fun getClusterEvents(
        timeSlice: TimeSlice,
        onNewLog: suspend (KubernetesContextLog, TimeSlice) -> Unit
    ) {
        if (timeSlice.endTime == null) {
            LOG.error(IllegalStateException("Time slice for cluster events must be bounded"))
            return
        }
        try {
            val channel = KubernetesWatchFactory.createResourceReader(KubernetesEntity.Event, stateManager.apiModel)
            // Each received list is handed on item by item; these events are not filtered against
            // the time slice here.
            for (eventList in channel) {
                eventList.items.forEach { event ->
                    val log = KubernetesContextLog.fromEvent(event)
                    onNewLog(log, timeSlice)
                }
            }
        } catch (e: CancellationException) {
            LOG.info("Get cluster events cancelled")
            throw e
        } catch (e: Exception) {
            LOG.warn("Error streaming cluster events", e)
        }
    }

    override fun dispose() {
        // This cancels every coroutine in the state manager's scope, including the status monitor
        // started in init.
        coroutineScope.cancel("LogJobController disposed")
    }
}
