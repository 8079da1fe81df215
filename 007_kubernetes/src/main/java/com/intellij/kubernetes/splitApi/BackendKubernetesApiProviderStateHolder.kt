/*
 * Holds the backend provider's observable state: client, kubeconfig and refreshing state as state
 * flows with fixed start values, plus a synchronized map of API models keyed by context.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.config.Context
import kotlinx.coroutines.flow.MutableStateFlow

internal open class BackendKubernetesApiProviderStateHolder : KubernetesApiProviderStateHolder {

  override val serviceState: MutableStateFlow<KubernetesClientContextState> = MutableStateFlow(empty())
  /**
   * Starts as NOT_INITIALISED until some writer assigns a new value.
   */
  override val configState: MutableStateFlow<KubernetesApiProviderInterface.KubeconfigState> =
    MutableStateFlow(KubernetesApiProviderInterface.KubeconfigState.NOT_INITIALISED)
  override val apiModels: BackendKubernetesSynchronizedStateMap<Context, KubernetesApiModelInterface> = BackendKubernetesSynchronizedStateMap()
  /**
   * Starts as Refreshed, so the first collectors see no refresh in progress.
   */
  override val refreshingFlow: MutableStateFlow<KubernetesApiProvider.RefreshingFlowState> = MutableStateFlow(KubernetesApiProvider.Refreshed)

}
