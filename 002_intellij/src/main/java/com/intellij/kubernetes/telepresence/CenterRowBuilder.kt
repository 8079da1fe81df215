/*
 * Nests the central panel, which CenterPanelBuilder builds for the same dialog, inside the given
 * row.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Row

internal class CenterRowBuilder(private val owner: DebugWithTelepresenceDialog): (Row) -> Unit {

  override fun invoke(row: Row) {
    row.panel(CenterPanelBuilder(owner))
  }
}
