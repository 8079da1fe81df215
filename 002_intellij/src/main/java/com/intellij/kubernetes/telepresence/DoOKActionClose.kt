/*
 * Closes the given dialog with the standard OK exit code.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.openapi.ui.DialogWrapper

class DoOKActionClose(private val dialog: DebugWithTelepresenceDialog) {

  fun invoke() = dialog.close(DialogWrapper.OK_EXIT_CODE)
}
