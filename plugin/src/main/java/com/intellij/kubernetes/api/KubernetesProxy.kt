/*
 * Holds a local port, found by binding and then closing a throwaway socket, plus an observable
 * proxy status.
 */
package com.intellij.kubernetes.api

import kotlinx.coroutines.flow.MutableStateFlow

import java.net.ServerSocket

class KubernetesProxy {
  val proxyPort = ServerSocket(0).use{it.localPort}
  val proxyStatus: MutableStateFlow<ProxyStatus> = MutableStateFlow(ProxyStopped)

  val proxyIsRunning: Boolean get() = proxyStatus.value is ProxyRunning
}
