/*
 * Converts a flow into a StateFlow fed from the given scope.
 */
@file:JvmName("StateValueKt")

package com.intellij.kubernetes.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal fun <T> Flow<T>.undispatchedStateIn(scope: CoroutineScope, initialValue: T): StateFlow<T> {
  val stateFlow = MutableStateFlow(initialValue)
  // Starting undispatched copies values emitted before the first suspension ahead of the return.
  scope.launch(start = CoroutineStart.UNDISPATCHED) {
    collect {
      stateFlow.emit(it)
    }
  }
  return stateFlow
}
