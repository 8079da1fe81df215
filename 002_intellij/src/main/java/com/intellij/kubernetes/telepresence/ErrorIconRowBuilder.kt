/*
 * Puts the general error icon in a row next to an empty label, and keeps that label's component on
 * the dialog as errorMessageLabel.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.icons.AllIcons
import com.intellij.ui.dsl.builder.Row

internal class ErrorIconRowBuilder(private val owner: DebugWithTelepresenceDialog) : (Row) -> Unit {

  override fun invoke(row: Row) {
    row.icon(AllIcons.General.Error)
    owner.errorMessageLabel = row.label("").component
  }
}
