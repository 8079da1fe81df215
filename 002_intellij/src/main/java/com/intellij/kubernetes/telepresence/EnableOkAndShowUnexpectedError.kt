/*
 * Re-enables the dialog's OK action, then shows its unexpected-error state.
 */
package com.intellij.kubernetes.telepresence

internal fun DebugWithTelepresenceDialog.enableOkAndShowUnexpectedError() {
  okAction.isEnabled = true
  showUnexpectedError()
}
