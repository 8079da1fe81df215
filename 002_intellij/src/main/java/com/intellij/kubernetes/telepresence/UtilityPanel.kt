/*
 * Lays out the utility section: the missing-utility row first, then the install-link range and the
 * installing-progress range, with both ranges stored on the dialog.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Panel

internal class UtilityPanel(private val dialog: DebugWithTelepresenceDialog) : (Panel) -> Unit {
  override fun invoke(rowsRange: Panel) {
    rowsRange.row("", UtilityMissingRow(dialog))
    // Storing each range separately gives the dialog its own reference to each group of rows.
    dialog.utilityInstallActionRowsRange = rowsRange.rowsRange(InstallUtilityPanel(dialog))
    dialog.utilityInstallingProgressRowsRange = rowsRange.rowsRange(InstallingPanel)
  }
}
