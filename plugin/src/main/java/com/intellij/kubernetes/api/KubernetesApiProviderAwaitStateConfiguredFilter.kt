package com.intellij.kubernetes.api

import kotlinx.coroutines.flow.FlowCollector

// Forwards only states that differ from the default one.
private class KubernetesApiProviderAwaitStateConfiguredFilter<T>(private val unsafeFlow: FlowCollector<KubernetesApiProvider.State>) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // The cast assumes every non-default value is a provider State.
    value
      .takeIf { it != KubernetesApiProvider.State.DEFAULT }
      ?.let { unsafeFlow.emit(it as KubernetesApiProvider.State) }
  }
}
