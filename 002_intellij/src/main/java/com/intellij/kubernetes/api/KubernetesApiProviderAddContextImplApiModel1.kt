/*
 * Maps a context to a new KubernetesApiModel built from the provider and its coroutine scope.
 */
package com.intellij.kubernetes.api

import kotlin.jvm.internal.Ref

private class KubernetesApiProviderAddContextImplApiModel1(private val added: Ref.BooleanRef, private val provider: KubernetesApiProvider) :
  (Context) -> KubernetesApiModel {
  override fun invoke(it: Context): KubernetesApiModel {
    // Tells the caller that a model was created.
    added.element = true
    return KubernetesApiModel(provider, provider.coroutineScope, it)
  }
}
