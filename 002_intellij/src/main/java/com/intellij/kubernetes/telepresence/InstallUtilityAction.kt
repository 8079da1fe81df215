/*
 * Adapts a link click to the dialog's install handler, passing the event through unchanged.
 */
package com.intellij.kubernetes.telepresence

import java.awt.event.ActionEvent

internal class InstallUtilityAction(private val dialog: DebugWithTelepresenceDialog) : (ActionEvent) -> Unit {
  override fun invoke(event: ActionEvent) = dialog.onButtonInstallUtilityClick(event)
}
