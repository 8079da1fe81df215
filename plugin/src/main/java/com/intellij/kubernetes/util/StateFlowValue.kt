/*
 * Keeps an up-to-date list of one Kubernetes resource kind, fed either by a live watch or by a
 * cached kubectl fetch. Every change travels as an event on one shared event flow: collectors
 * started in init and the derived state flows react to these events by clearing the list, dropping
 * the cached fetch and stopping a failed watch. A watch is published in currentWatchStateFlow by
 * compare-and-set, so at most one is current, and it is reset to null when its coroutine
 * completes. getValue reads the watched values while a watch is current and otherwise falls back
 * to the kubectl fetch.
 */
package com.intellij.kubernetes.util

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.FailedToConnectException
import com.intellij.kubernetes.api.KubectlExecutorImpl
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.KubernetesKtorWatch
import com.intellij.kubernetes.api.KubernetesWatchFactory
import com.intellij.kubernetes.api.ProxyRequiredException
import com.intellij.kubernetes.api.consoleLogger
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.RegistryManager
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@OptIn(ExperimentalCoroutinesApi::class)
internal open class StateFlowValue<T: KubernetesObject, L: KubernetesListObject>(
    val project: Project,
    val entity: KubernetesEntity<T, L>,
    val apiModel: KubernetesApiModel,
    kubectlGet: suspend () -> List<T>
) : StateValue<T, L> {

    /**
     * Accumulates watch events into the current set of objects; it is emptied when a watch starts
     * and on every ValueClearedEvent.
     */
    val list = StateObjectList<T>()
    /**
     * Null means no watch is current; isWatching and the start and stop waits all key off this
     * value.
     */
    internal val currentWatchStateFlow: MutableStateFlow<KubernetesKtorWatch<T>?> = MutableStateFlow(null)
    /**
     * The unbounded extra buffer lets non-suspending code emit with tryEmit, and the check calls
     * around each tryEmit rely on it returning true.
     */
    final override val eventFlow: MutableSharedFlow<StateValueEvent> = MutableSharedFlow(extraBufferCapacity = Int.MAX_VALUE)
    /**
     * After each successful fetch the callback publishes the new list, then a default
     * manual-update status, which resets manualUpdateFailedReasonFlow.
     */
    internal val manualUpdater: CachedValue<List<T>> = CachedValue(getCoroutineName(),
        { updated -> check(eventFlow.tryEmit(ValueChangedEvent(updated))).also { check(eventFlow.tryEmit(DefaultManualUpdateStatusChangedState)) } }) { kubectlGet() }

    /**
     * Holds the latest stop reason, starting at DefaultStopState; updateIsDisabled reads it.
     */
    val watchStoppedReasonFlow: StateFlow<WatchLastStopState> = eventFlow.filterIsInstance<WatchLastStopState>().undispatchedStateIn(apiModel.coroutineScope, DefaultStopState)
    val manualUpdateFailedReasonFlow: StateFlow<ManualUpdateStatusChangedEvent> = eventFlow.filterIsInstance<ManualUpdateStatusChangedEvent>()
        .undispatchedStateIn(apiModel.coroutineScope, DefaultStopState)

    init {
        // An UNDISPATCHED start subscribes each collector before the constructor returns, so
        // events emitted right after construction reach it.
        apiModel.coroutineScope.launch(Dispatchers.Default, CoroutineStart.UNDISPATCHED) {
            eventFlow.filterIsInstance<ValueClearedEvent>().collect {
                list.clear()
            }
        }
        apiModel.coroutineScope.launch(Dispatchers.Default, CoroutineStart.UNDISPATCHED) {
            eventFlow.collect { event ->
                logger<KubernetesApiProvider>().debug("${entity.type}: $event")
            }
        }
        // A watch starting or stopping makes the cached kubectl result stale, so the next getValue
        // without a watch fetches again.
        apiModel.coroutineScope.launch(Dispatchers.Default, CoroutineStart.UNDISPATCHED) {
            eventFlow.filter { it is WatchStartedEvent || it is WatchStoppedEvent }.collect {
                manualUpdater.clear()
            }
        }
        // Any disableUpdates call stops the current watch; if no watch is current, doStopWatching
        // returns at once.
        apiModel.coroutineScope.launch(Dispatchers.Default, CoroutineStart.UNDISPATCHED) {
            watchStoppedReasonFlow.filterIsInstance<WatchStoppedWithException>().collectLatest {
                stopWatchingAndAwait()
            }
        }
    }

    /**
     * Debouncing by the registry delay collapses bursts: with a 300 ms delay, 50 watch events
     * inside 100 ms publish only the last list.
     */
    override val values: StateFlow<List<T>> =
        eventFlow
            .filterIsInstance<ValueChangedEvent<T>>()
            .debounce(RegistryManager.getInstance().intValue("kubernetes.state.value.update.delay").toLong())
            .map { it.value }
            .undispatchedStateIn(apiModel.coroutineScope, emptyList())


    override val clears: Flow<ValueClearedEvent> = eventFlow.filterIsInstance<ValueClearedEvent>()

    override val updateIsDisabled: Boolean
        get() = watchStoppedReasonFlow.value is WatchStoppedWithException

    override suspend fun getValue(): List<T> =
        if (isWatching())
            /**
             * Because of the debounce, this value can lag slightly behind the list.
             */
            values.value
        else handleKubeCtlGet()

    /**
     * Deletes [resource] in the cluster through kubectl and returns the command's output.
     */
    suspend fun delete(resource: T): String =
        apiModel.awaitClusterConfiguredAndGetExecutor().delete(apiModel.currentContextObject, entity, resource)

    /**
     * A failed fetch is reported as ManualUpdateFailedEvent and logged, then rethrown to the
     * caller.
     */
    private suspend fun handleKubeCtlGet(): List<T> {
        try {
            return manualUpdater.getValue()
        } catch (e: Exception) {
            var message = "Failed to invoke kubectl command"
            if (e.message?.contains("EOF") == true) {
                message += ", probably unexpected end of config file"
            }
            eventFlow.emit(ManualUpdateFailedEvent(message, e))
            // A cancellation is still emitted and logged, but it is not written to the console.
            if (e !is CancellationException) {
                val publisher = apiModel.consoleLogger()
                publisher.publishConsoleProcessLog("$message:\n$e", true)
            }
            logger<KubectlExecutorImpl>().info(message + ":\n" + e.message)
            throw e
        }
    }

    /**
     * The stored WatchStoppedWithException blocks scheduleStartWatchingIfAllowed and triggers the
     * stop collector in init until doWatching resets the reason.
     */
    override fun disableUpdates(message: String, exception: Throwable?) {
        check(eventFlow.tryEmit(WatchStoppedWithException(message, exception)))
    }

    /** Whether a watch keeps the value up to date. */
    fun isUpdated(): Boolean = isWatching()

    override fun isWatching(): Boolean =
        currentWatchStateFlow.value != null

    /**
     * The stop is awaited first, so the new watch's compare-and-set from null can succeed.
     */
    internal fun scheduleRestartWatching(): Job =
        apiModel.coroutineScope.launch {
            stopWatchingAndAwait()
            doWatching()
        }

    internal suspend fun stopWatchingAndAwait() {
        scheduleStopWatching().join()
    }

    override fun scheduleStopWatching(): Job =
        apiModel.coroutineScope.launch(Dispatchers.Default) {
            doStopWatching()
        }

    /**
     * The waiter subscribes UNDISPATCHED before close. The value turns null only when the watching
     * coroutine completes, so joining it waits for the old watch to be fully released.
     */
    private suspend fun doStopWatching() {
        val watch = currentWatchStateFlow.value ?: return
        val job = apiModel.coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            currentWatchStateFlow.filter { it == null }.first()
        }
        watch.close()
        // wait until the watch is no longer the current watch
        job.join()
    }

    /** Starts a watch unless one keeps the value up to date already or updates are disabled. */
    fun scheduleStartWatchingIfAllowed() {
        if (!isWatching() && !updateIsDisabled) scheduleStartWatching()
    }

    override fun scheduleStartWatching(): Job =
        apiModel.coroutineScope.launch(Dispatchers.Default) {
            doWatching()
        }

    /**
     * Returns true once a watch becomes current. When the watching coroutine ends first, because
     * creation failed or another watch won, the waiter is cancelled so join cannot hang, and the
     * result is false.
     */
    suspend fun scheduleStartAndAwaitResult(): Boolean {
        val watchingJob = scheduleStartWatching()
        val job = apiModel.coroutineScope.launch {
            currentWatchStateFlow.filterNotNull().first()
        }
        watchingJob.invokeOnCompletion { job.cancel() }
        job.join()
        return isWatching()
    }

    private suspend fun doWatching() {
        // Resetting the stop reason clears any earlier WatchStoppedWithException, which re-enables
        // updates.
        eventFlow.emit(DefaultStopState)
        KubernetesUsageTriggerCollector.WATCH_API_ACTION_TRIGGERED.log(project, "start-watch-action-id")

        val watch: KubernetesKtorWatch<T>
        try {
            watch = KubernetesWatchFactory.createResourceWatch(entity, apiModel)
        } catch (e: Throwable) {
            logger<KubernetesApiProvider>().warn(KubernetesBundle.message("tooltip.automatic.refresh.unable", e))
            disableUpdates("Exception: '$e'\nWith message: '${e.message}'", e)
            check(eventFlow.tryEmit(WatchStartFailed))
            return
        }
        // Another watch is already current, so this one is closed and abandoned.
        if (!currentWatchStateFlow.compareAndSet(null, watch)) {
            watch.close()
            return
        }

        check(eventFlow.tryEmit(WatchStartedEvent))
        // The list is rebuilt from the watch's events, so it starts empty and that empty value is
        // published at once.
        list.clear()
        check(eventFlow.tryEmit(ValueChangedEvent(list.getListValues())))
        // The reset only applies while this watch is still current, so it cannot clear a newer
        // one.
        currentCoroutineContext().job.invokeOnCompletion { currentWatchStateFlow.compareAndSet(watch, null) }
        // use closes the watch however the event loop ends.
        watch.use {
            runHandlingWatchExceptions {
                for (event in watch) {
                    list.update(event)
                    check(eventFlow.tryEmit(ValueChangedEvent(list.getListValues())))
                }
            }
        }
    }

    /**
     * Whatever the outcome, WatchStoppedEvent is emitted in finally. Every failure other than
     * cancellation also disables updates, and a normal end of the stream is only logged.
     */
    private suspend fun runHandlingWatchExceptions(action: suspend () -> Unit) {
        try {
            action()
            logger<KubernetesApiProvider>().info("Watching after ${entity.type} was stopped")
        } catch (e: CancellationException) {
            logger<KubernetesApiProvider>().info("Watch canceled", e)
        } catch (e: ProxyRequiredException) {
            disableUpdates(e.message.orEmpty(), e)
        } catch (e: FailedToConnectException) {
            disableUpdates("Failed to connect to server:\nException: '$e'\nWith message: '${e.message}'", e)
            logger<KubernetesApiProvider>().info(e)
            check(eventFlow.tryEmit(WatchStartFailed))
        } catch (e: Exception) {
            disableUpdates("Exception: '$e'\nWith message: '${e.message}'", e)
            logger<KubernetesApiProvider>().info("Watching after ${entity.type} in unable, because of unexpected exception:\n'$e'")
        } finally {
            check(eventFlow.tryEmit(WatchStoppedEvent))
        }
    }

    /**
     * While watching, only the list is emptied, by the init collector. Otherwise the value is also
     * marked not loaded and the cache is dropped, so the next getValue runs kubectl again.
     */
    fun clear() {
        check(eventFlow.tryEmit(ValueClearedEvent))
        if (!isWatching()) {
            check(eventFlow.tryEmit(ValueNotLoadedEvent()))
            manualUpdater.clear()
        }
    }

}
