/*
 * Replays watch events into the state: each event is announced, applied to the list, and then the
 * new values are published.
 */
package com.intellij.kubernetes.util

import com.intellij.kubernetes.api.KubernetesKtorWatch

private suspend fun StateFlowValue.emitWatchEvents(watch: KubernetesKtorWatch) {
  for (responseEvent in watch) {
    check(eventFlow.tryEmit(UpdateValueByResponseEvent(responseEvent)))
    updateStateList(list = list, event = responseEvent)
    check(eventFlow.tryEmit(ValueChangedEvent(list.listValues)))
  }
}
