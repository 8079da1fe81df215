/*
 * Passes only null watch values on to the wrapped collector and silently drops every non-null
 * watch, so downstream sees nothing but the nulls.
 */
package com.intellij.kubernetes.util

import com.intellij.kubernetes.api.KubernetesKtorWatch

import kotlinx.coroutines.flow.FlowCollector

internal class StopWatchingJobFilterCollector(
    private val collector: FlowCollector<KubernetesKtorWatch<*>?>
) : FlowCollector<KubernetesKtorWatch<*>?> {

    override suspend fun emit(value: KubernetesKtorWatch<*>?) {
        if (value == null) {
            collector.emit(value)
        }
    }
}
