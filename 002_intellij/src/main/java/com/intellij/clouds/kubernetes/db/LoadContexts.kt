/*
 * Hands the given contexts to the panel's context model through setContexts.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.kubernetes.api.Context

private suspend fun loadContexts(owner: KubernetesPortForwardingPanel, values: Set<Context>) {
  owner.contextModel.setContexts(values)
}
