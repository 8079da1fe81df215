package com.intellij.kubernetes.telepresence

class ConnectionFailedNotifier(
  private val dialog: DebugWithTelepresenceDialog,
  private val exception: Throwable
) {

  fun run() {
    println("HELLO, LOG: " + Thread.currentThread().name)

    // A Throwable that is an Error or another non-Exception type is wrapped in an Exception.
    dialog.onTelepresenceConnectionToClusterFailed(
      TelepresenceProblem.CustomException(exception as? Exception ?: Exception(exception))
    )
  }
}
