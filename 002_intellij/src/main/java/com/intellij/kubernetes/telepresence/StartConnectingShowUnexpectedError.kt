/*
 * Only forwards to the dialog's unexpected-error view and does not touch the OK action.
 */
package com.intellij.kubernetes.telepresence

class StartConnectingShowUnexpectedError(private val dialog: DebugWithTelepresenceDialog) {
  fun invoke() {
    dialog.showUnexpectedError()
  }
}
