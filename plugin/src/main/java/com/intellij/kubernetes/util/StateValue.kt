/*
 * Contract for a watched Kubernetes list value whose events, current list and clears are exposed
 * as flows.
 */
package com.intellij.kubernetes.util

import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface StateValue<out T : KubernetesObject, out L : KubernetesListObject> {

  val eventFlow: SharedFlow<StateValueEvent>

  val values: StateFlow<List<T>>

  suspend fun getValue(): List<T>

  val clears: Flow<ValueClearedEvent>

  val updateIsDisabled: Boolean

  /**
   * The exception defaults to null, so a message alone is enough to disable updates.
   */
  fun disableUpdates(message: String, exception: Throwable?= null)

  fun isWatching(): Boolean
  /**
   * Both watching controls return a Job the caller can join or cancel.
   */
  fun scheduleStopWatching(): Job

  fun scheduleStartWatching(): Job
}
