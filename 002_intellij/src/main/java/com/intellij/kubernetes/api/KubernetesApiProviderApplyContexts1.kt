/*
 * Applies the operation to each context and keeps the distinct non-null models. It refreshes the
 * provider's configuration only when at least one model results, so an all-null result skips the
 * refresh.
 */
package com.intellij.kubernetes.api

private class KubernetesApiProviderApplyContexts1(private val contexts: kotlin.collections.Collection<com.intellij.kubernetes.api.Context>, private val operation: kotlin.jvm.functions.Function1<com.intellij.kubernetes.api.Context, com.intellij.kubernetes.api.KubernetesApiModel?>, private val provider: KubernetesApiProvider) {
  suspend operator fun invoke(): Set<KubernetesApiModel> {
    val apiModels = contexts.mapNotNull(operation).toSet()
    if (apiModels.any()) {
      provider.refreshConfigurationImpl()
    }
    return apiModels
  }
}
