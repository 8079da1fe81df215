package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ResourceWatcher(
  private val contributor: KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>,
  private val apiModel: KubernetesApiModel
) : suspend (CoroutineScope) -> Unit{
  override suspend fun invoke(scope: CoroutineScope) {
    // All collection runs on the IO dispatcher, so the collectors are invoked off the caller's
    // thread.
    withContext(Dispatchers.IO) {
      // cluster status is followed alongside the resource event flow
      launch {
        contributor.resourceListValue
          .eventFlow
          .resourceEventFlow()
          .collect(apiModel.resourceEventCollector(contributor))
      }
      // Runs alongside the resource event collection; collectLatest cancels the previous
      // status handler whenever a newer cluster status arrives.
      apiModel.clusterStatus.collectLatest(apiModel.clusterStatusCollector(contributor))
    }
  }
}
