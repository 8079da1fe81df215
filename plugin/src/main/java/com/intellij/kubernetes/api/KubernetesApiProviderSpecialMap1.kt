package com.intellij.kubernetes.api

import kotlinx.coroutines.flow.FlowCollector

// Maps each refreshing state to whether a refresh is still in progress.
private class KubernetesApiProviderSpecialMap1(private val unsafeFlow: FlowCollector<Boolean>) : FlowCollector<KubernetesApiProvider.RefreshingFlowState> {
  override suspend fun emit(value: KubernetesApiProvider.RefreshingFlowState) {
    // Emits false only for Refreshed; any other state counts as refreshing.
    unsafeFlow.emit(value != KubernetesApiProvider.Refreshed)
  }
}
