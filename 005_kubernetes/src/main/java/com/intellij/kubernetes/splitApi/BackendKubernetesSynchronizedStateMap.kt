/*
 * Backend-side mutations of a keyed state map: each change runs under the inherited lock,
 * publishes an ADDED, UPDATED or REMOVED event through apiEvents, then refreshes snapshots from
 * value.clone().
 */
package com.intellij.kubernetes.splitApi

import kotlinx.coroutines.sync.withLock

open class BackendKubernetesSynchronizedStateMap<K : Comparable<K>, V> : AbstractKubernetesSynchronizedStateMap<K, V>() {

  suspend fun put(key: K, value: V) = lock.withLock {
    val oldValue = this.value.put(key, value)
    val entry = SimpleEntry<K, V>(key, value)
    // A null result from put means the key was absent, so ADDED; otherwise UPDATED also carries
    // the replaced entry.
    if (oldValue == null) {
      apiEvents.publish(ApiEvent(ApiEventType.ADDED, entry))
    }
    else {
      apiEvents.publish(ApiEvent(ApiEventType.UPDATED, entry, SimpleEntry(key, oldValue)))
    }
    this.snapshots.value = this.value.clone()
  }

  suspend fun computeIfAbsent(key: K, mappingFunction: ((K) -> V)): V = lock.withLock {
    // An existing value returns early, with no event and no snapshot change.
    value[key]?.let { return it }
    val newValue = mappingFunction.invoke(key)
    // Under the lock the key was just found absent, so put must return null.
    check(this.value.put(key, newValue) == null)
    val entry = SimpleEntry<K, V>(key, newValue)
    apiEvents.publish(ApiEvent(ApiEventType.ADDED, entry))
    this.snapshots.value = value.clone()
    newValue
  }

  suspend fun remove(key: K): V? = lock.withLock {
    // A missing key returns null without publishing or touching snapshots.
    val oldValue = this.value.remove(key) ?: return null

    val entry = SimpleEntry<K, V>(key, oldValue)
    apiEvents.publish(ApiEvent(ApiEventType.REMOVED, entry))
    this.snapshots.value = this.value.clone()
    return oldValue
  }

  suspend fun set(key: K, value: V) = put(key, value)

  suspend fun clear() {
    lock.withLock {
      // publish removal events for a snapshot of the current entries before clearing
      this.value.clone().forEach {
        apiEvents.publish(ApiEvent(ApiEventType.REMOVED, it))
      }
      this.value.clear()
      this.snapshots.value = emptyMap()
    }
  }
}
