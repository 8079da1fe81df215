/*
 * Re-enables the dialog's OK action and shows its unexpected-error view.
 */
package com.intellij.kubernetes.telepresence

class DoOKActionShowUnexpectedError(private val dialog: DebugWithTelepresenceDialog) {

  fun invoke() {
    dialog.okAction.isEnabled = true
    dialog.showUnexpectedError()
  }
}
