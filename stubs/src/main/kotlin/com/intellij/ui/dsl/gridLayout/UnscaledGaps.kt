/* Stand-in for the IDE host: gaps around a panel of the Kotlin UI DSL. */
package com.intellij.ui.dsl.gridLayout

data class UnscaledGaps(val top: Int = 0, val left: Int = 0, val bottom: Int = 0, val right: Int = 0) {
  constructor(all: Int) : this(all, all, all, all)

  companion object {
    @JvmField
    val EMPTY: UnscaledGaps = UnscaledGaps(0)
  }
}
