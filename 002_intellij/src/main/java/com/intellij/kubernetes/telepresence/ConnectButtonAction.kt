/*
 * Adapts a button click to the dialog's connect handler, passing the event through unchanged.
 */
package com.intellij.kubernetes.telepresence

import java.awt.event.ActionEvent

internal class ConnectButtonAction(private val dialog: DebugWithTelepresenceDialog) : (ActionEvent) -> Unit {
  override fun invoke(event: ActionEvent) = dialog.onButtonConnectClick(event)
}
