/*
 * Fetches the application-wide KubernetesApiProvider service and supplies its namespace, falling
 * back to "default" when null.
 */
package com.intellij.kubernetes.client.api

import com.intellij.openapi.application.ApplicationManager

fun getKubernetesApiProvider(): KubernetesApiProvider {
  return ApplicationManager.getApplication().getService(KubernetesApiProvider::class.java)
}

val KubernetesApiProvider.namespaceOrDefault: String
  get() = this.namespace ?: "default"
