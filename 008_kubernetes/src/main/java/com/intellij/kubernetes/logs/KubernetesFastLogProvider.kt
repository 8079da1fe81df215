/*
 * Serves Kubernetes container logs to a viewer callback from a time-ordered cache, and downloads
 * more logs when the user scrolls near either end or follows new output. Scroll and jump requests
 * read the filtered cache. If it runs short, a single shared download job widens time windows
 * until enough lines arrive. Downloaded lines go into the consistent cache, which forwards them to
 * the filtered cache. Streaming keeps a separate sorted tail of recent lines and republishes it as
 * lines arrive. Every publication passes through publishLogUpdates, which colors the snapshot,
 * calls the callback and remembers the uncolored list so it can be re-rendered later.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.view.nodes.workloads.EventContainerObject
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.platform.util.coroutines.childScope
import java.time.Duration
import java.time.Instant
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The three collaborators are fixed for the provider's lifetime, and every coroutine it launches
 * lives in a child of the state manager's scope.
 */
class KubernetesFastLogProvider(
  private val stateManager: KubernetesLogStateManager,
  private val jobManager: KubernetesLogJobController,
  private val handleNewLogsListCallback: suspend (ColoredLogContextListWithScrollingDirection) -> Unit
) {
  private val coroutineScope = stateManager.coroutineScope.childScope("k8s.log.provider")
  /**
   * Holds the one registered scroll download, or null; safeLoad sets it and the job clears it on
   * completion with compareAndSet.
   */
  internal val currentDownloadJob = AtomicReference<Job?>(null)
  /**
   * Holds the live streaming job, or null; a non-null value makes startStreamingLogs a no-op.
   */
  internal val currentStreamingJob = AtomicReference<Job?>(null)
  /**
   * Stores the last published list before coloring, so a presentation change can rebuild colors
   * without refetching; it starts as an empty scroll-down list.
   */
  private val lastEmittedLogsList = AtomicReference(LogContextListWithScrollingDirection(true, emptyList()))
  internal val containers: List<KubernetesContainerObject> get() = stateManager.currentContainers.value


  /**
   * The unfiltered cache fetches missing ranges through this provider's own download methods, so
   * every line it fetches is also sent to pattern processing.
   */
  internal val consistentCache: LogConsistentContainerListFlowBasedCache = object : LogConsistentContainerListFlowBasedCache(
    stateManager.currentContainers,
    stateManager.addClusterEventsAsLogs,
    coroutineScope,
    stateManager.apiModel.project
  ) {
    override suspend fun downloadContainerLogs(container: KubernetesContainerObject, timeSlice: TimeSlice): List<KubernetesContextLog> =
      downloadContainerLogsInTimeRange(container, timeSlice)

    override suspend fun downloadTailLogs(timeSlice: TimeSlice): List<KubernetesContextLog> =
      downloadTailLinesInTimeRange(timeSlice)
  }
  /**
   * Filtered view of the consistent cache; start() subscribes it, and every scroll, jump and
   * prediction reads from it.
   */
  internal val filteredConsistentCache: LogConsistentCache = LogConsistentFilteringCache(stateManager.filterModel)

  private fun buildColoredLogSnapshot(snapshot: LogContextListWithScrollingDirection): ColoredLogContextListWithScrollingDirection {
    val coloredLogs = buildLogEntriesList(
      snapshot.logs,
      stateManager.presentationSettingsStateFlow.value,
      stateManager.hyperlinkEntryRegistry
    )
    return ColoredLogContextListWithScrollingDirection(snapshot.scrollDown, coloredLogs, snapshot.replaceWholeList)
  }

  /**
   * Subscribes the filtered cache first, so the collectors launched after it see filtered data.
   * Each collector runs until the provider scope is cancelled.
   */
  fun start() {
    consistentCache.addSubscriber(filteredConsistentCache)
    coroutineScope.launch {
      stateManager.filterModel.updatesFlow.collect {
        // A filter change replaces the whole visible list with the complete filtered snapshot.
        publishLogUpdates(isScrollDown = true, filteredConsistentCache.snapshot, replaceWholeList = true)
      }
    }
    coroutineScope.launch {
      // re-render the last published logs with the new presentation settings
      stateManager.presentationSettingsStateFlow.collect {
        handleNewLogsListCallback(buildColoredLogSnapshot(lastEmittedLogsList.get()))
      }
    }
    coroutineScope.launch {
      stateManager.jumpToTimestampFlow.collect { timestamp ->
        publishLogUpdates(isScrollDown = true, filteredConsistentCache.getLogsAround(timestamp), replaceWholeList = true)
      }
    }
    coroutineScope.launch {
      consistentCache.startProcessingCacheUpdates()
    }
  }

  fun scrollNLogsUpRequest(timestamp: Instant) {
    // Index of the first cached line at or after the timestamp, or -1 if none; -1 counts as "near
    // the top" in both checks below.
    val timestampIndex = filteredConsistentCache.indexOfFirst { it.timestamp >= timestamp }
    // Example: at index 30, a 1000-line download starts and is awaited. At index 200 it starts but
    // is not awaited. At index 600, nothing is downloaded.
    val job = if (timestampIndex < 500) safeLoad { downloadNLogLinesUp(1000) } else null
    // Blocks the calling thread until the download ends, so the logs read next already include the
    // older lines.
    if (timestampIndex < 50) runBlockingCancellable { job?.join() }
    val logsAround = filteredConsistentCache.getLogsAround(timestamp)
    runBlockingCancellable { publishLogUpdates(isScrollDown = false, logsAround) }
  }

  fun scrollNLogsDownRequest(timestamp: Instant) {
    val timestampIndex = filteredConsistentCache.indexOfFirst { it.timestamp > timestamp }
    // Loads when no cached line is later than the timestamp, or fewer than 500 remain after it;
    // example: size 1000, index 700 gives 299 remaining. This download is not awaited.
    if (timestampIndex == -1 || filteredConsistentCache.size - 1 - timestampIndex < 500) {
      safeLoad { downloadNLogLinesDown(1000) }
    }
    val logsAround = filteredConsistentCache.getLogsAround(timestamp)
    runBlockingCancellable { publishLogUpdates(isScrollDown = true, logsAround) }
  }

  fun startStreamingLogs(endTimestamp: Instant) {
    if (currentStreamingJob.get() != null) return
    // Instant.MIN stands in when the cache has no end yet.
    val lastCachedLogInstant = consistentCache.consistentLogsRange.endTime ?: Instant.MIN
    val timestampIndex = filteredConsistentCache.indexOfFirst { it.timestamp >= endTimestamp }
    // With more than 50 cached lines after endTimestamp (example: size 300, index 200 gives 100),
    // the cache is shown by scrolling instead of streaming.
    if (timestampIndex != -1 && filteredConsistentCache.size - timestampIndex > 50) {
      scrollNLogsDownRequest(endTimestamp)
      return
    }
    val job = createLazyStreamingJob(lastCachedLogInstant)
    // Guards against a concurrent caller registering its own stream between the check above and
    // here.
    if (!currentStreamingJob.compareAndSet(null, job)) return

    // When streaming stops or fails, the slot is freed and the view is reset to the cached logs
    // around the original end timestamp.
    job.invokeOnCompletion {
      currentStreamingJob.compareAndSet(job, null)
      coroutineScope.launch {
        publishLogUpdates(isScrollDown = true, filteredConsistentCache.getLogsAround(endTimestamp))
      }
    }
    job.start()
  }

  fun stopStreamingLogs() {
    currentStreamingJob.get()?.cancel()
  }

  fun createLazyStreamingJob(timestamp: Instant): Job {
    return coroutineScope.launch(start = CoroutineStart.LAZY) {
      val logsTailMutex = Mutex()
      // Seeds the tail with the last 250 filtered lines; the skip-list set keeps lines sorted and
      // drops lines that compare equal.
      val visibleLogsTail = ConcurrentSkipListSet<KubernetesContextLog>(filteredConsistentCache.snapshot.takeLast(250))

      // One buffered slot with DROP_OLDEST means emit never suspends, and a burst of lines
      // collapses into few publications of the whole tail.
      val updatesDebounceFlow = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
      )
      val job = jobManager.createStreamingLogsJob(
        scope = this,
        containers = containers,
        addClusterEventsAsLogs = stateManager.addClusterEventsAsLogs.value,
        timeSlice = TimeSlice(timestamp, null)
      ) { log, _ ->
        stateManager.apiModel.logsToProcessPatterns.send(log)
        // Lines go to pattern processing before joining the visible tail.
        logsTailMutex.withLock { visibleLogsTail.add(log) }
        updatesDebounceFlow.emit(Unit)
      }
      val collectingJob = launch {
        updatesDebounceFlow.collect {
          publishLogUpdates(isScrollDown = true, visibleLogsTail.toList())
        }
      }
      // Stops the publisher once the log stream ends, so the outer lazy job can complete.
      job.invokeOnCompletion {
        collectingJob.cancel()
      }
      job.start()
    }
  }

  private suspend fun publishLogUpdates(
    isScrollDown: Boolean,
    visibleLogsTail: List<KubernetesContextLog>,
    replaceWholeList: Boolean = false
  ) {
    val newLogs = LogContextListWithScrollingDirection(isScrollDown, visibleLogsTail, replaceWholeList)
    val coloredLogs = buildColoredLogSnapshot(newLogs)
    handleNewLogsListCallback(coloredLogs)
    // Stored only after the callback returns, so a failing callback leaves the previous list for
    // re-rendering.
    lastEmittedLogsList.set(newLogs)
  }

  /**
   * Fetches tail lines per container, starting each request from the later of the requested begin
   * and that container's cached end. The jobs are created with the local coroutineScope, which
   * returns only after its child coroutines finish; the sorted set merges the lines.
   */
  private suspend fun downloadTailLinesInTimeRange(timeSlice: TimeSlice): List<KubernetesContextLog> {
    val acc = ConcurrentSkipListSet<KubernetesContextLog>()
    coroutineScope {
      for (containerObject in containers) {
        val cache = consistentCache.getContainerRange(containerObject)
        val cacheEndTime = cache.consistentLogsRange.endTime

        // Example: requested begin 10:00 and cached end 10:05 give 10:05. If either value is null,
        // the request has no lower bound.
        val beginTime = if (timeSlice.beginTime != null && cacheEndTime != null) maxOf(timeSlice.beginTime, cacheEndTime) else null
        jobManager.createStreamingLogsJob(
          scope = this,
          containers = listOf(containerObject),
          addClusterEventsAsLogs = false,
          timeSlice = TimeSlice(beginTime, timeSlice.endTime)
        ) { log, _ ->
          onNewLog(timeSlice, log, acc)
        }.start()
      }
      // Cluster events are cached under EventContainerObject and fetched the same way when event
      // logging is on.
      if (stateManager.addClusterEventsAsLogs.value) {
        val cache = consistentCache.getContainerRange(EventContainerObject)
        val cacheEndTime = cache.consistentLogsRange.endTime

        val beginTime = if (timeSlice.beginTime != null && cacheEndTime != null) maxOf(timeSlice.beginTime, cacheEndTime) else null
        jobManager.createStreamingLogsJob(
          scope = this,
          containers = listOf(),
          addClusterEventsAsLogs = true,
          timeSlice = TimeSlice(beginTime, timeSlice.endTime)
        ) { log, _ ->
          onNewLog(timeSlice, log, acc)
        }.start()

      }
    }
    return acc.toList()
  }

  /**
   * Only lines inside the slice are kept, but every received line is forwarded to pattern
   * processing.
   */
  private suspend fun onNewLog(timeSlice: TimeSlice, log: KubernetesContextLog, acc: ConcurrentSkipListSet<KubernetesContextLog>) {
    if (timeSlice.contains(log.timestamp)) {
      acc.add(log)
    }
    stateManager.apiModel.logsToProcessPatterns.send(log)
  }

  /**
   * Suspends until the stream job over all current containers completes; the job runs in the
   * provider scope, not the caller's.
   */
  private suspend fun downloadLogsInTimeRange(timeSlice: TimeSlice): ConcurrentSkipListSet<KubernetesContextLog> {
    val acc = ConcurrentSkipListSet<KubernetesContextLog>()
    val job = jobManager.createStreamingLogsJob(
      scope = coroutineScope,
      containers = containers,
      addClusterEventsAsLogs = stateManager.addClusterEventsAsLogs.value,
      timeSlice = timeSlice
    ) { log, _ ->
      onNewLog(timeSlice, log, acc)
    }
    job.start()
    job.join()
    return acc
  }

  private suspend fun downloadContainerLogsInTimeRange(container: KubernetesContainerObject, timeSlice: TimeSlice): List<KubernetesContextLog> {
    val acc = ConcurrentSkipListSet<KubernetesContextLog>()
    // EventContainerObject is requested as an empty container list with events enabled. Unlike
    // onNewLog, this keeps every received line without checking the slice.
    val job = jobManager.createStreamingLogsJob(
      coroutineScope,
      if (container != EventContainerObject) listOf(container) else emptyList(),
      container == EventContainerObject,
      timeSlice
    ) { log, _ ->
      acc.add(log)
      stateManager.apiModel.logsToProcessPatterns.send(log)
    }
    job.start()
    job.join()
    return acc.toList()
  }

  private fun safeLoad(doScroll: suspend () -> Unit): Job {
    val downloadJob = coroutineScope.launch(start = CoroutineStart.LAZY) {
      doScroll()
    }
    // Registered before start, so the slot is freed even when the job is cancelled before it runs.
    downloadJob.invokeOnCompletion {
      currentDownloadJob.compareAndSet(downloadJob, null)
    }
    // Only one download runs at a time. If another job is already registered, this job is cancelled
    // without being started, and the registered download is returned for callers to join.
    if (currentDownloadJob.compareAndSet(null, downloadJob)) {
      downloadJob.start()
      return downloadJob
    }
    downloadJob.cancel()
    // If the registered job finished in between, the cancelled new job is returned, and joining it
    // returns at once.
    return currentDownloadJob.get() ?: downloadJob
  }

  private suspend fun downloadNLogLinesUp(n: Int) {
    val range = consistentCache.consistentLogsRange
    val existingMinTimestamp = range.beginTime
    // Gives up when the cached range already begins more than the empty-log threshold before now.
    if (existingMinTimestamp?.isBefore(Instant.now().minusSeconds(REQUEST_RANGE_SECONDS_TO_CONCLUDE_LOGS_ARE_EMPTY)) == true) return
    val predictedPeriodSeconds = predictLogFetchInterval(range, n)
    var currentEarliestTimestamp = range.beginTime ?: Instant.now()
    var newLogsSize = 0
    var predictedPeriod = predictedPeriodSeconds
    // Windows move back from the cached begin, doubling each time: with period p and begin b, they
    // are [b-p,b], [b-3p,b-p], [b-7p,b-3p]. The loop stops after n filter-matching lines, or at an
    // empty window once the period exceeds the maximum.
    while (true) {
      val newBeginTimestamp = currentEarliestTimestamp.minusSeconds(predictedPeriod)
      val targetTimeSlice = TimeSlice(newBeginTimestamp, currentEarliestTimestamp)
      val downloadLogsInTimeRange = downloadLogsInTimeRange(targetTimeSlice)
      if (downloadLogsInTimeRange.isEmpty() && predictedPeriod > MAX_REQUEST_RANGE_SECONDS) break

      val model = stateManager.filterModel
      newLogsSize += downloadLogsInTimeRange.filter { model.apply(it) }.size
      consistentCache += downloadLogsInTimeRange
      // Marks the window as consistent even when it was empty, so later requests do not fetch it
      // again.
      consistentCache.relaxConsistentLogsRange(targetTimeSlice)
      currentEarliestTimestamp = newBeginTimestamp

      predictedPeriod *= 2

      if (newLogsSize >= n) break
    }
  }

  private suspend fun downloadNLogLinesDown(n: Int) {
    val range = consistentCache.consistentLogsRange
    val predictedPeriodSeconds = predictLogFetchInterval(range, n)
    var currentLatestTimestamp = range.endTime ?: Instant.now()
    var newLogsSize = 0
    var predictedPeriod = predictedPeriodSeconds
    while (true) {
      val newEndTimestamp = currentLatestTimestamp.plusSeconds(predictedPeriod)
      val now = Instant.now()
      // Windows are clamped to now, so no request reaches into the future.
      val targetTimeSlice = TimeSlice(currentLatestTimestamp, minOf(newEndTimestamp, now))
      val downloadLogsInTimeRange = downloadLogsInTimeRange(targetTimeSlice)
      val model = stateManager.filterModel
      newLogsSize += downloadLogsInTimeRange.filter { model.apply(it) }.size
      consistentCache += downloadLogsInTimeRange
      consistentCache.relaxConsistentLogsRange(targetTimeSlice)

      // Compares against a fresh clock reading; a window that passed the present ends the loop
      // after its lines are stored.
      if (newEndTimestamp.isAfter(Instant.now())) break
      currentLatestTimestamp = newEndTimestamp
      predictedPeriod *= 2
      if (newLogsSize >= n) break
    }
  }

  // Estimates how many seconds must be requested to get n lines, based on the density of the cached logs
  private fun predictLogFetchInterval(range: TimeSlice, n: Int): Long {
    // Example: 200 filtered lines over 400 s gives a density of 0.5 per second, so n=1000 predicts
    // 2000 s before clamping.
    val begin = range.beginTime
    val end = range.endTime
    var predictedPeriodSeconds: Long = 0
    if (filteredConsistentCache.size > 0 && begin != null && end != null) {
      var durationInSeconds = Duration.between(begin, end).toSeconds()
      // A cached range shorter than the default period returns the default without computing a
      // density.
      if (durationInSeconds < DEFAULT_LOG_FOLLOW_TIME_PERIOD.inWholeSeconds) {
        return DEFAULT_LOG_FOLLOW_TIME_PERIOD.inWholeSeconds
      }
      val density = filteredConsistentCache.size.toDouble() / durationInSeconds
      predictedPeriodSeconds = ceil(n / density).toLong()
    }
    // Clamps to the range from the default period to the maximum; an empty or unbounded cache
    // yields the default.
    predictedPeriodSeconds = maxOf(DEFAULT_LOG_FOLLOW_TIME_PERIOD.inWholeSeconds, minOf(predictedPeriodSeconds, MAX_REQUEST_RANGE_SECONDS))
    return predictedPeriodSeconds
  }

  /**
   * The colored form sent to the callback; replaceWholeList asks the view to drop what it showed
   * instead of merging.
   */
  data class ColoredLogContextListWithScrollingDirection(val scrollDown: Boolean, val logs: List<LogLineEntry>, val replaceWholeList: Boolean = false)

  /**
   * Uncolored counterpart kept in lastEmittedLogsList, so colors can be rebuilt.
   */
  data class LogContextListWithScrollingDirection(val scrollDown: Boolean, val logs: List<KubernetesContextLog>, val replaceWholeList: Boolean = false)
}
