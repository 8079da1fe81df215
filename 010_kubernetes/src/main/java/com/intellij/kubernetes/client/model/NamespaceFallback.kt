package com.intellij.kubernetes.client.model

import com.intellij.kubernetes.client.api.getNamespaceOrDefault
import com.intellij.kubernetes.client.api.kubernetesApiProvider

private class NamespaceFallback(private val onSuccess: (List<String>) -> Unit) : (Throwable) -> Unit {

  /**
   * The error is dropped; callers always get a list of exactly one name instead of a failure.
   */
  override fun invoke(it: Throwable) {
    // fallback to active (current) namespace if namespaces not available
    onSuccess(listOf(getNamespaceOrDefault(kubernetesApiProvider)))
  }

}
