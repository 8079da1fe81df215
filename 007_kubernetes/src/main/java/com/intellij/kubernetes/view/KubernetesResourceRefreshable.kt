/*
 * Makes the refresh contract specific to a single Kubernetes resource.
 */
package com.intellij.kubernetes.view

import io.kubernetes.client.common.KubernetesObject

interface KubernetesResourceRefreshable<T : KubernetesObject> : KubernetesRefreshable<T> {

  override suspend fun refresh(resource: T)
}
