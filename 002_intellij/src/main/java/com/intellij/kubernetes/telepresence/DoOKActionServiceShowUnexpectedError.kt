/*
 * Re-enables the dialog's OK action, then has the dialog show its unexpected-error view.
 */
package com.intellij.kubernetes.telepresence

class DoOKActionServiceShowUnexpectedError(private val dialog: DebugWithTelepresenceDialog) {

  fun invoke() {
    dialog.okAction.isEnabled = true
    dialog.showUnexpectedError()
  }

}
