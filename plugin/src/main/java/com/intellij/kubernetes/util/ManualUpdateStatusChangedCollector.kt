/*
 * Forwards only ManualUpdateStatusChangedEvent values from a UI model event stream to the wrapped
 * collector and drops all others.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.FlowCollector

internal class ManualUpdateStatusChangedCollector(private val collector: FlowCollector<ManualUpdateStatusChangedEvent>) : FlowCollector<UiModelEvent> {

  override suspend fun emit(value: UiModelEvent) {
    if (value is ManualUpdateStatusChangedEvent) collector.emit(value)
  }
}
