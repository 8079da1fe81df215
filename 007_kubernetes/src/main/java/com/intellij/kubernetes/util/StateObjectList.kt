/*
 * Keeps a live map of Kubernetes objects built from watch events, and offers a snapshot list and a
 * change flow. updateState takes each watch response and adds, replaces or removes an entry in the
 * synchronized map. Bookmark events and unknown event types only log a warning. subscribe hands
 * out the map's own event flow, so every change made through updateState or clear reaches
 * subscribers.
 */
package com.intellij.kubernetes.util

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.splitApi.ApiEvent
import com.intellij.kubernetes.splitApi.BackendKubernetesSynchronizedStateMap
import com.intellij.openapi.diagnostic.Logger
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.util.Watch
import kotlinx.coroutines.flow.Flow
import org.jetbrains.annotations.VisibleForTesting

class StateObjectList<T : KubernetesObject> {
  private val currentState: BackendKubernetesSynchronizedStateMap<String, T> = BackendKubernetesSynchronizedStateMap()

  /**
   * Returns the value that was stored under the key before, or null if there was none.
   */
  private suspend fun updateValue(key: String, value: T): T? {
    val old = currentState[key]
    currentState[key] = value
    return old
  }

  private suspend fun removeValue(key: String): T? {
    return currentState.remove(key)
  }

  /**
   * Builds a new list of the stored objects and drops their keys.
   */
  fun getListValues(): List<T> {
    return currentState.map { it.value }
  }

  suspend fun clear() {
    currentState.clear()
  }

  fun subscribe(): Flow<ApiEvent<Map.Entry<String, T>>> = currentState.subscribe()

  @VisibleForTesting
  suspend fun updateState(event: Watch.Response<*>) {
    val resource = event.`object` as T
    when {
      event.type == OperationType.BOOKMARK.value -> Logger.getInstance(KubernetesApiProvider::class.java).warn("Metadata processing is not supported yet")
      event.type == OperationType.ADDED.value -> {
        // The key is the name followed directly by the uid. For example, name "web" and uid "42"
        // give "web42". An object that is recreated with the same name but a new uid therefore
        // gets its own entry.
        val nameId: String = resource.metadata.name + resource.metadata.uid
        updateValue(nameId, resource)
      }
      // Modified works like added: the whole stored object is replaced.
      event.type == OperationType.MODIFIED.value -> {
        val nameId: String = resource.metadata.name + resource.metadata.uid
        updateValue(nameId, resource)
      }
      event.type == OperationType.DELETED.value -> {
        // A delete only matches the entry if both the name and the uid are the same as when the
        // object was added.
        val nameId: String = resource.metadata.name + resource.metadata.uid
        removeValue(nameId)
      }
      else -> Logger.getInstance(KubernetesApiProvider::class.java).warn("Unknown event type: ${event.type}}")
    }
  }
}
