/*
 * Reacts to a watch stopped by an exception: if that exception says a proxy is required and the
 * proxy isn't running, it asks the connection manager to launch one.
 */
package com.intellij.kubernetes.util

import com.intellij.kubernetes.api.KubernetesClusterConnectionManager
import com.intellij.kubernetes.api.ProxyRequiredException

private class WatchStoppedWithExceptionHandler(private val stateFlowValue: StateFlowValue<*, *>) {

    suspend operator fun invoke(event: WatchStoppedWithException) {
        // Only the cause is used; any cause other than ProxyRequiredException leaves the handler
        // doing nothing.
        val (_, cause) = event

        if (cause is ProxyRequiredException && !stateFlowValue.apiModel.proxy.proxyIsRunning) {
            // a proxy is required but not running => launch it
            KubernetesClusterConnectionManager.tryLaunchProxy(stateFlowValue.apiModel)
        }
    }
}
