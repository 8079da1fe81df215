package com.intellij.kubernetes.util

import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.util.Watch

/**
 * The objects of a watched resource kind, keyed by name and uid, in the order they were first seen.
 */
class StateObjectList<T : KubernetesObject> {
  private val values = LinkedHashMap<String, T>()

  fun updateValue(key: String, value: T): T? = synchronized(values) { values.put(key, value) }

  fun removeValue(key: String): T? = synchronized(values) { values.remove(key) }

  fun getListValues(): List<T> = synchronized(values) { values.values.toList() }

  fun clear() = synchronized(values) { values.clear() }

  /**
   * Applies one watch event to the list.
   */
  fun update(event: Watch.Response<*>) = updateStateList(this, event)
}
