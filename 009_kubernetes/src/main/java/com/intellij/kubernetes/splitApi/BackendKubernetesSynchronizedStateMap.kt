/*
 * Keeps a key-value map whose every write, under a write lock, emits an ADDED, UPDATED or REMOVED
 * event and publishes a clone to snapshotsFlow. subscribe pairs a clone of the current map with a
 * live event feed, so a subscriber replays existing entries as ADDED events and then receives
 * later changes.
 */
package com.intellij.kubernetes.splitApi

import java.util.AbstractMap.SimpleEntry
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch

open class BackendKubernetesSynchronizedStateMap<K : Comparable<K>, V> : AbstractKubernetesSynchronizedStateMap<K, V>() {

  private val lock = ReentrantReadWriteLock()
  /**
   * No replay is configured, so a collector only sees events emitted after it starts collecting.
   */
  private val _events = MutableSharedFlow<ApiEvent<Map.Entry<K, V>>>(extraBufferCapacity = Int.MAX_VALUE)

  fun put(key: K, value: V) {
    lock.write {
      val oldValue = this.value.put(key, value)
      val entry = SimpleEntry(key, value)
      when (oldValue) {
        // tryEmit on a flow with an unbounded buffer never returns false, so check holds even when
        // a subscriber lags behind a write.
        null -> check(_events.tryEmit(ApiEvent(ApiEventType.ADDED, entry)))
        else -> check(_events.tryEmit(ApiEvent(ApiEventType.UPDATED, entry, SimpleEntry(key, oldValue))))
      }
      // The snapshot is set inside the write lock after the event, so snapshots and events follow
      // the same write order.
      snapshotsFlow.value = this.value.clone()
    }
  }

  fun remove(key: K): V? {
    return lock.write {
      // A missing key returns null and emits no event.
      this.value.remove(key)?.also { oldValue ->
        check(_events.tryEmit(ApiEvent(ApiEventType.REMOVED, SimpleEntry(key, oldValue))))
        snapshotsFlow.value = this.value.clone()
      }
    }
  }

  operator fun set(key: K, value: V) = put(key, value)

  /**
   * Clearing emits no REMOVED events; existing subscribers only observe the empty map through
   * snapshotsFlow.
   */
  final override fun clear() = lock.write {
    this.value.clear()
    _events.resetReplayCache()
    snapshotsFlow.value = mapOf()
  }

  fun subscribe(scope: CoroutineScope): Flow<ApiEvent<Map.Entry<K, V>>> {
    // Under the read lock, start forwarding live events before taking the snapshot so that no update is lost.
    val (state: Map<K, V>, eventsSharedFlow: MutableSharedFlow<ApiEvent<Map.Entry<K, V>>>) = lock.read {
      val shared = MutableSharedFlow<ApiEvent<Map.Entry<K, V>>>(extraBufferCapacity = Int.MAX_VALUE)
      // UNDISPATCHED runs the collector until it suspends inside collect, so it is registered on
      // _events before the read lock is released.
      scope.launch(start = CoroutineStart.UNDISPATCHED) {
        _events.collect { event -> shared.emit(event) }
      }
      // For a map {a=1} and a later put of b=2, the subscriber gets ADDED a=1, then ADDED b=2.
      value.clone() to shared
    }
    // The forwarding coroutine belongs to the caller's scope, not to this flow, so it outlives
    // cancellation of the returned flow.
    return channelFlow {
      for (entry in state) {
        ApiEvent(ApiEventType.ADDED, entry).let { send(it) }
      }
      eventsSharedFlow.collect { event ->
        send(event)
      }
    }
  }
}
