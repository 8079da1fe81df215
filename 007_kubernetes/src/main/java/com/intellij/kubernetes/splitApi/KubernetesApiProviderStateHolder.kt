/*
 * Observable state of a Kubernetes API provider: service, kubeconfig and refresh state as
 * StateFlows, plus a synchronized map from each context to its API model.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.config.Context

import kotlinx.coroutines.flow.StateFlow

interface KubernetesApiProviderStateHolder {
  /**
   * A StateFlow always holds a current value, so readers see the latest state without waiting for
   * an emission.
   */
  val serviceState: StateFlow<KubernetesClientContextState>
  val configState: StateFlow<KubernetesApiProviderInterface.KubeconfigState>
  val apiModels: AbstractKubernetesSynchronizedStateMap<Context, KubernetesApiModelInterface>
  val refreshingFlow: StateFlow<KubernetesApiProvider.RefreshingFlowState>
}
