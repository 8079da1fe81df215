/*
 * Flow collector that ignores each provider state it receives and calls
 * validateNamespaceAndRefresh(true) on the model.
 */
package com.intellij.kubernetes.api

import kotlinx.coroutines.flow.FlowCollector

internal class StateCollector<T>(
  private val model: KubernetesApiModel
) : FlowCollector<KubernetesApiProvider.State> {

  override suspend fun emit(it: KubernetesApiProvider.State) {
    model.validateNamespaceAndRefresh(true)
  }

}
