/*
 * Builds the namespace choices that need no cluster query, by merging a fixed label entry, global
 * and project namespace settings and the current context's namespace; also pairs each value of a
 * flow with the value before it.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.annotations.RequiresReadLock

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.scan

import org.jetbrains.annotations.ApiStatus

/**
 * Must run under a read lock; because the result is a set, a namespace listed in more than one
 * source appears only once.
 */
@ApiStatus.Internal
@RequiresReadLock
fun getStaticNamespaces(apiModel: KubernetesApiModelInterface): Set<String> {
  return buildSet {
    add("Kubernetes.All.Namespaces.Label")
    addAll(KubernetesApiGlobalSettings.getInstance().namespaces)
    addAll(KubernetesApiProjectSettings.getInstance(apiModel.getProject()).namespaces)
    add(apiModel.currentContextObject.getOriginalNamespaceOrDefault())
  }
}

// Pairs each emitted value with the one before it; the first value is paired with initialPrev.
fun <T : Any> Flow<T>.zipWithPrev(initialPrev: T): Flow<Pair<T, T>> {
  // With initialPrev x and values a, b, scan yields (x,x), (x,a), (a,b); drop(1) removes the seed
  // pair, leaving (x,a), (a,b).
  return this
    .scan(initialPrev to initialPrev) { prevPair, value -> prevPair.second to value }
    .drop(1)
}

private val LOG = Logger.getInstance(KubernetesApiModel::class.java)

private inline val apiGlobalSettings: KubernetesApiGlobalSettings
  get() = KubernetesApiGlobalSettings.getInstance()
