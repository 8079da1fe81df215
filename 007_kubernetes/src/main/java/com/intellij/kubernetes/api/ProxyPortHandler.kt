/*
 * Wraps parsePort as an event listener that shares a flag recording whether a port was already
 * picked.
 */
package com.intellij.kubernetes.api

import kotlin.jvm.internal.Ref

internal fun ProxyPortHandler(portAlreadyPicked: Ref.BooleanRef, kubernetesProxyState: KubernetesProxyState): suspend (ProcessFlowEvent) -> Unit =
  { event -> parsePort(portAlreadyPicked, kubernetesProxyState, event) }
