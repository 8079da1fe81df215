/*
 * Builds the error group: a nested message panel, kept on the dialog as errorMessagePanel,
 * followed by an unlabeled output row.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Panel

internal class ErrorCollapsibleGroupBuilder(private val owner: DebugWithTelepresenceDialog) : (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    owner.errorMessagePanel = panel.panel(ErrorMessagePanelBuilder(owner))
    panel.row(null, OutputRowBuilder(owner))
  }
}
