/*
 * Narrows a UI model event flow to manual-update status events; each collection wraps the caller's
 * collector in the filtering collector.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ManualUpdateStatusChangedFlow(private val upstream: Flow<UiModelEvent>) :
  Flow<ManualUpdateStatusChangedEvent> {

  override suspend fun collect(collector: FlowCollector<ManualUpdateStatusChangedEvent>) {
    upstream.collect(ManualUpdateStatusChangedCollector(collector))
  }
}
