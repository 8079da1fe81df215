/*
 * Passes only ValueChangedEvent values, of any type argument, on to the wrapped collector; other
 * UI model events are ignored.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.FlowCollector

internal class ValueChangedCollector(private val collector: FlowCollector<ValueChangedEvent<*>>) : FlowCollector<UiModelEvent> {

  override suspend fun emit(value: UiModelEvent) {
    if (value is ValueChangedEvent<*>) collector.emit(value)
  }
}
