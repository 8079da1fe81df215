package com.intellij.kubernetes.api

import java.net.ConnectException

/**
 * This exception denotes network disconnect, and passed as it occurs on the server side.
 */
class KubernetesWatchDisconnectedException(message: String?) : ConnectException(message)
