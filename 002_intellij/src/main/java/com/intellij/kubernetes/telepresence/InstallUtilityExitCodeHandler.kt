/*
 * Handles an install process's exit code: nonzero restores the saved connection state and requests
 * the output panel with an error message; zero switches to CONNECTING.
 */
package com.intellij.kubernetes.telepresence

class InstallUtilityExitCodeHandler(
    private val exitCode: Int,
    private val dialog: DebugWithTelepresenceDialog,
    private val oldState:DebugWithTelepresenceDialog.TelepresenceToContextConnectionState)
{
  fun invoke() {
    if (exitCode != 0) {
      dialog.telepresenceConnectionState = oldState
      dialog.errorMessage = DebugWithTelepresenceDialog.EXPECTED_ERROR_HAPPENED_MSG
      dialog.requestedToShowOutputPanel = true
      dialog.updateUi()
    } else {
      dialog.telepresenceConnectionState = dialog.telepresenceConnectionState.newConnectionState(DebugWithTelepresenceDialog.ConnectionState.CONNECTING)
      // The UI is refreshed with CONNECTING before the connection attempt starts.
      dialog.updateUi()
      dialog.startConnectingWithTelepresence()
    }
  }
}
