package com.intellij.kubernetes.api

import io.kubernetes.client.openapi.models.V1Status
import java.net.ConnectException

/**
 * This exception denotes irregular situation when the passed exception
 * originates from [V1Status] parsing and ends up with another exception
 * that is triggered by field mismatching on IJ client side. This exception
 * contains information about the server side exception when such a
 * situation happens.
 */
class KubernetesStatusWatchDisconnectedException(
  val status: V1Status
) : ConnectException(formatStatusMessage(status)) {

  /**
   * Determines if the watch operation can be retried based on the HTTP status code.
   *
   * @return `true` if the operation can be safely retried, `false` otherwise.
   */
  fun isRetriable(): Boolean {
    // A status without a code is never retried. 408, 409, 429 and every 5xx are retried.
    status.code?.let { code ->
      // Timeout (408)
      if (code == 408) {
        return true
      }
      // Too Many Requests (429)
      if (code == 429) {
        return true
      }
      // Server Errors (500-599)
      if (code in 500..599) {
        return true
      }
      // Conflict (409) - can retry after resolving the conflict
      if (code == 409) {
        return true
      }
    }
    // Any other code is not retriable
    return false
  }
}
