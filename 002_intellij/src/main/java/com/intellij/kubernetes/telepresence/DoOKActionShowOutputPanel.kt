/*
 * Re-enables OK, flags the output panel for display and sets the expected-error message, then
 * refreshes the interception panel.
 */
package com.intellij.kubernetes.telepresence

class DoOKActionShowOutputPanel(private val dialog: DebugWithTelepresenceDialog) {

  fun invoke() {
    dialog.okAction.isEnabled = true
    dialog.requestedToShowOutputPanel = true
    dialog.errorMessage = DebugWithTelepresenceDialog.EXPECTED_ERROR_HAPPENED_MSG
    // Runs last, so the refresh sees the flag and message set above.
    dialog.updateInterceptionPanelUi()
  }
}
