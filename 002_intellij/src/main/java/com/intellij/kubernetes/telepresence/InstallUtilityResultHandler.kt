/*
 * Handles an installation result: a failure restores the saved state and shows the result's own
 * error text with the output panel, while a success sets CONNECTING, refreshes and starts
 * connecting.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.install.FailedInstallation
import com.intellij.kubernetes.install.InstallationResult
import com.intellij.kubernetes.install.SuccessfulInstallation

class InstallUtilityResultHandler(
    private val result: InstallationResult,
    private val dialog: DebugWithTelepresenceDialog,
    private val oldState:DebugWithTelepresenceDialog.TelepresenceToContextConnectionState)
{
  fun invoke() {
    // A result that is neither subtype leaves the dialog unchanged.
    if (result is FailedInstallation) {
      dialog.telepresenceConnectionState = oldState
      dialog.errorMessage = result.errorMsg.get()
      dialog.requestedToShowOutputPanel = true
      dialog.updateUi()
    } else if (result is SuccessfulInstallation) {
      dialog.telepresenceConnectionState = dialog.telepresenceConnectionState.newConnectionState(DebugWithTelepresenceDialog.ConnectionState.CONNECTING)
      dialog.updateUi()
      dialog.startConnectingWithTelepresence()
    }
  }
}
