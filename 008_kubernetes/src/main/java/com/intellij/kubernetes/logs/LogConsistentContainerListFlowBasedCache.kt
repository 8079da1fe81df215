/*
 * Keeps one log cache per Kubernetes container and a global cache that merges the caches of the
 * active containers. A collector watches the container list and the events flag. On each change it
 * compares the new list with the previous one, moves the global cache's subscriptions, rebuilds
 * the global cache from container snapshots and fetches the logs added containers are missing. A
 * read-write lock lets additions, queries and range relaxations overlap, while rebuilds and clears
 * run alone. Subclasses supply log fetching and a hook that runs after each update.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.view.nodes.workloads.EventContainerObject
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import java.time.Instant
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

abstract class LogConsistentContainerListFlowBasedCache(currentContainers: StateFlow<List<KubernetesContainerObject>>,
                                                        val addEventsFlow: StateFlow<Boolean>,
                                                        val scope: CoroutineScope,
                                                        val project: Project): ILogConsistentCache, ILogSubscribableConsistentCache {

  val currentContainers = currentContainers
  /**
   * The container list applied by the previous update. It decides which caches count as active for
   * the range, clear and relax calls.
   */
  private var lastContainersState: List<KubernetesContainerObject> = emptyList()

  /**
   * Container caches are created lazily by getOrPut and are never removed here, so a container
   * that comes back reuses its old cache.
   */
  internal val containersConsistentLogs = ConcurrentSkipListMap<KubernetesContainerObject, LogSubscribableConsistentCache>()
  private val rebuildChangeMutex = ReentrantReadWriteLock()
  private val _globalConsistentCache = LogSubscribableConsistentCache()
  override val consistentLogsRange: TimeSlice
    get() = rebuildChangeMutex.read {
      val activeContainersCaches = getActiveContainerCaches()
      val maxBeginTime = activeContainersCaches.mapNotNull { it.consistentLogsRange.beginTime }.maxOrNull()
      val minEndTime = activeContainersCaches.map { it.consistentLogsRange.endTime }.filterNotNull().minOrNull()
      TimeSlice(maxBeginTime, minEndTime)
    }

  override val size: Int
    get() = _globalConsistentCache.size
  override val snapshot: List<KubernetesContextLog>
    get() = rebuildChangeMutex.read { _globalConsistentCache.snapshot }

  override fun getLogsAround(timestamp: Instant): List<KubernetesContextLog> =
    rebuildChangeMutex.read{_globalConsistentCache.getLogsAround(timestamp) }
  /**
   * Returns the index of the first log in the combined cache that matches the predicate.
   */
  override fun indexOfFirst(predicate: (KubernetesContextLog) -> Boolean): Int =
    rebuildChangeMutex.read { _globalConsistentCache.indexOfFirst(predicate) }

  /**
   * Only the global cache is emptied, so container caches keep their logs for a later rebuild.
   */
  override fun clear() = rebuildChangeMutex.write {
    getActiveContainerCaches().forEach { it.removeSubscriber(_globalConsistentCache) }
    lastContainersState = emptyList()
    _globalConsistentCache.clear()
  }

  abstract suspend fun getContainerLogsInTimeSlice(container: KubernetesContainerObject, timeSlice: TimeSlice): List<KubernetesContextLog>

  suspend fun startProcessingCacheUpdates() {
    merge(currentContainers, addEventsFlow)
      .collect {
        // Either flow emitting rebuilds the whole list from both current values, adding the events
        // pseudo-container when the flag is on.
        val newContainersList = currentContainers.value + if (addEventsFlow.value) listOf(EventContainerObject) else emptyList()
        withBackgroundProgress(project, "Updating containers list") {
          onNewContainersList(newContainersList)
          onCacheChanged()
        }
      }
  }

  abstract suspend fun onCacheChanged()

  suspend fun onNewContainersList(newContainersList: List<KubernetesContainerObject>) {
    // Taken before the container list changes, so backfilling targets the range that was
    // consistent before this update.
    val oldConsistentTimeSlice = consistentLogsRange
    // List subtraction compares by equality, so a container present in both lists keeps its cache
    // and subscription.
    val addedContainers = newContainersList - lastContainersState
    val removedContainers = lastContainersState - newContainersList
    removedContainers.map { containersConsistentLogs[it] }.forEach {
      if (it != null) {
        it.removeSubscriber(_globalConsistentCache)
      } else {
        LOG.warn("Removed container not found")
      }
    }
    addedContainers.map { containersConsistentLogs.getOrPut(it) { LogSubscribableConsistentCache() } }.forEach {
      it.addSubscriber(_globalConsistentCache)
    }
    lastContainersState = newContainersList
    // Runs after the subscriptions change, so the global cache is rebuilt from exactly the new
    // list's snapshots.
    rebuildList(newContainersList)
    coroutineScope {
      // Load logs for the parts of the previous consistent range that an added container's cache doesn't cover yet
      addedContainers.forEach { container ->
        val containerCache = containersConsistentLogs[container]!!
        // The parts of the old range that this container's cache doesn't cover. Each part is
        // fetched concurrently, and coroutineScope returns only after every fetch finishes.
        val timeDiff = diff(oldConsistentTimeSlice, containerCache.consistentLogsRange)
        timeDiff.forEach { timeSlice ->
          launch {
            val missingLogs = getContainerLogsInTimeSlice(container, timeSlice)
            containerCache += missingLogs
            // Marks the slice consistent only after its logs have been inserted.
            containerCache.relaxConsistentLogsRange(timeSlice)
          }
        }
      }
    }
  }

  private fun getActiveContainerCaches(): List<LogSubscribableConsistentCache> = lastContainersState.map { containersConsistentLogs.getOrPut(it) { LogSubscribableConsistentCache() } }
  fun getContainerRange(container: KubernetesContainerObject) = containersConsistentLogs.getOrPut(container) { LogSubscribableConsistentCache() }
  /**
   * Sends each log to its source container's cache. Only the read lock is held, so adds can run
   * together but wait for a rebuild or clear.
   */
  override operator fun plusAssign(newLogs: Collection<KubernetesContextLog>) = rebuildChangeMutex.read { newLogs.forEach { log ->
      val containerLogs = containersConsistentLogs.getOrPut(log.sourceContainerObject) { LogSubscribableConsistentCache() }
      containerLogs += listOf(log)
  } }

  override fun relaxConsistentLogsRange(newSlice: TimeSlice) {
    relaxContainersTimeRange(newSlice, lastContainersState)
  }

  /**
   * Stops at the first container that has no cache, so containers before it are already relaxed
   * and later ones are not.
   */
  fun relaxContainersTimeRange(newTimeSlice: TimeSlice, containersList: List<KubernetesContainerObject>) = rebuildChangeMutex.read {
    containersList.map { containersConsistentLogs[it] }.forEach {
      if (it == null) {
        LOG.error("Invalid relax call")
        return@read
      }
      it.relaxConsistentLogsRange(newTimeSlice)
    }
  }

  /**
   * The write lock keeps readers from seeing the global cache while it is empty or partly
   * refilled.
   */
  fun rebuildList(newContainers: List<KubernetesContainerObject>) = rebuildChangeMutex.write {
    _globalConsistentCache.clear()
    newContainers.forEach { _globalConsistentCache += containersConsistentLogs.getOrPut(it) { LogSubscribableConsistentCache() }.snapshot }
  }

  /**
   * Subscribers attach to the global cache, not to individual container caches.
   */
  override fun addSubscriber(anotherCache: LogConsistentCache) = rebuildChangeMutex.read { _globalConsistentCache.addSubscriber(anotherCache) }
  override fun removeSubscriber(subscriber: LogConsistentCache) = rebuildChangeMutex.read { _globalConsistentCache.removeSubscriber(subscriber) }
}
