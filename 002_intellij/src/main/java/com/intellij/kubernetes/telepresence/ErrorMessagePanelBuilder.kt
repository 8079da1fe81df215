/*
 * Fills the error message panel with a single unlabeled row that ErrorIconRowBuilder builds.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Panel

internal class ErrorMessagePanelBuilder(private val owner: DebugWithTelepresenceDialog) : (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    panel.row(null, ErrorIconRowBuilder(owner))
  }
}
