/*
 * Yields only the ValueChangedEvent values of a UI model event flow, filtering them through
 * ValueChangedCollector when it is collected.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ValueChangedFlow(private val upstream: Flow<UiModelEvent>) :
  Flow<ValueChangedEvent<*>> {

  override suspend fun collect(collector: FlowCollector<ValueChangedEvent<*>>) {
    upstream.collect(ValueChangedCollector(collector))
  }
}
