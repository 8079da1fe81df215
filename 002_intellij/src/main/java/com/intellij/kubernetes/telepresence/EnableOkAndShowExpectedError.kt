/*
 * Re-enables OK, asks for the output panel, sets the expected-error message, and only then
 * refreshes the interception panel so it sees these values.
 */
package com.intellij.kubernetes.telepresence

internal fun DebugWithTelepresenceDialog.enableOkAndShowExpectedError() {
  okAction.isEnabled = true
  requestedToShowOutputPanel = true
  errorMessage = DebugWithTelepresenceDialog.EXPECTED_ERROR_HAPPENED_MSG
  updateInterceptionPanelUi()
}
