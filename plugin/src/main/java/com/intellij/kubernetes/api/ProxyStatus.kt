package com.intellij.kubernetes.api

import kotlinx.coroutines.Job

/**
 * State of the `kubectl proxy` of a [KubernetesApiModel], see [KubernetesProxy.proxyStatus]:
 * [ProxyStopped] → [ProxyStarting] → [ProxyRunning] → [ProxyStopped].
 */
sealed class ProxyStatus

/**
 * No proxy process runs.
 */
data object ProxyStopped : ProxyStatus()

/**
 * The proxy [job] is launched, the proxy does not answer yet.
 */
data class ProxyStarting(val job: Job) : ProxyStatus()

/**
 * The proxy [job] runs and answers requests.
 */
data class ProxyRunning(val job: Job) : ProxyStatus()
