/*
 * Builds a frontend state holder from flows observed for a project and an API provider: context
 * change events feed a synchronized map of API models, alongside flows for client state,
 * refreshing state and kubeconfig state. Instances come only from createMirror, since the
 * constructor is private.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.config.Context
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

open class FrontendKubernetesApiProviderStateHolder private constructor(
  override val apiModels: FrontendKubernetesSynchronizedStateMap<Context, KubernetesApiModelInterface>,
  override val serviceState: StateFlow<KubernetesClientContextState>,
  final override val configState: StateFlow<KubernetesApiProviderInterface.KubeconfigState>,
  override val refreshingFlow: StateFlow<KubernetesApiProvider.RefreshingFlowState> = MutableStateFlow(KubernetesApiProvider.Refreshed)
) : KubernetesApiProviderStateHolder {

  companion object {
    fun createMirror(project: Project, coroutineScope: CoroutineScope, apiProvider: KubernetesApiProviderInterface): KubernetesApiProviderStateHolder {
      val contextEventFlow = observeKubernetesContextChanges(project, apiProvider, coroutineScope)
      // Takes the event flow from the line above, so the context observation must be set up first.
      val apiModels = FrontendKubernetesSynchronizedStateMap(coroutineScope, contextEventFlow)
      val serviceStateFlow = observeKubernetesClientState(project, coroutineScope)
      val refreshingFlow = observeRefreshingState(project, coroutineScope)
      val configState = observeKubeconfigState(project, coroutineScope)
      return FrontendKubernetesApiProviderStateHolder(apiModels, serviceStateFlow, configState, refreshingFlow)
    }
  }
}
