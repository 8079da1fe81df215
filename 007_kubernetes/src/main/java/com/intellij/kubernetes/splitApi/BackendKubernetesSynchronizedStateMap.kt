/*
 * Applies each write to the keyed map while holding the shared mutex, publishes an added, updated
 * or removed event for it, and then stores a clone of the map in snapshots, so the published
 * snapshot follows every change.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.splitApi.ApiEventType.ADDED
import com.intellij.kubernetes.splitApi.ApiEventType.REMOVED
import kotlinx.coroutines.sync.withLock

internal open class BackendKubernetesSynchronizedStateMap<K : Comparable<K>, V> : AbstractKubernetesSynchronizedStateMap<K, V>() {
  suspend fun put(key: K, value: V): Unit = lock.withLock {
    val old = this.value.put(key, value)
    old.also {
      SimpleEntry(key, value).run {
        // A null previous value means the key was new, so ADDED is sent; otherwise UPDATED carries
        // the new entry and the replaced one.
        if (it == null)
          ApiEvent(ApiEventType.ADDED, this).also { apiEvents.publish(it) }
        else ApiEvent(ApiEventType.UPDATED, this, SimpleEntry(key, it)).also { apiEvents.publish(it) }
      }
    }
    snapshots.value = this.value.clone()
  }


  suspend fun computeIfAbsent(key: K, mappingFunction: (K) -> V): V = lock.withLock {
    val fasterSnapshot = this.value[key]

    if (fasterSnapshot != null)
      // This return leaves the whole function through the inline lock block, so an existing value
      // comes back with no event and no new snapshot.
      return fasterSnapshot

    val newValue = mappingFunction(key)
    val old = this.value.put(key, newValue)
    check(old == null)

    SimpleEntry(key, newValue).let { ApiEvent(ADDED, it) }.also { apiEvents.publish(it) }
    snapshots.value = this.value.clone()

    newValue
  }

  suspend fun remove(key: K): V? = lock.withLock {
    // A missing key yields null and publishes nothing.
    this.value.remove(key)?.let { old ->
      SimpleEntry(key, old).let {
        ApiEvent(REMOVED, it)
      }.also {
        apiEvents.publish(it)
      }

      snapshots.value = this.value.clone()
      old
    }
  }

  suspend fun set(key: K, value: V): Unit = put(key, value)

  suspend fun clear(): Unit = lock.withLock {
    // publish removals from a copy, then drop everything at once
    for (x in this.value.clone()) {
      ApiEvent(REMOVED, x).also { apiEvents.publish(it) }
    }

    this.value.clear()
    snapshots.value = emptyMap()
  }
}
