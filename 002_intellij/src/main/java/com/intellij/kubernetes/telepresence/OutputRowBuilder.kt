/*
 * Places the dialog's own output component in a row, lets its column take the extra width and
 * fills that column horizontally, then keeps the component as output.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class OutputRowBuilder(private val owner: DebugWithTelepresenceDialog) : (Row) -> Unit {

  override fun invoke(row: Row) {
    owner.output = row.cell(owner.createOutputComponent())
      .resizableColumn()
      .align(AlignX.FILL)
      .component
  }
}
