/*
 * Tries to connect to the cluster described by one API model.
 */
package com.intellij.kubernetes.api

private class KubernetesApiProviderAddContextImpl1(private val apiModel: KubernetesApiModel) {
    suspend operator fun invoke() {
        KubernetesClusterConnectionManager.tryConnectToCluster(apiModel)
    }
}
