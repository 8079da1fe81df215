package com.intellij.kubernetes.telepresence

class ConnectionFailedNotifier(
  private val dialog: DebugWithTelepresenceDialog,
  private val exception: Throwable
) {

  fun run() {
    println("HELLO, LOG: " + Thread.currentThread().name)

    // The cast to Exception throws ClassCastException if the Throwable is an Error or another
    // non-Exception type.
    dialog.onTelepresenceConnectionToClusterFailed(
      TelepresenceProblem.CustomException(exception as Exception)
    )
  }
}
