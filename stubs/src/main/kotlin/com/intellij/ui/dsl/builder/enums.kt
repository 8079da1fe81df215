/* Stand-in for the IDE host: alignments, gaps, label positions and row layouts of the Kotlin UI DSL. */
package com.intellij.ui.dsl.builder

sealed interface Align {
  companion object {
    @JvmField
    val FILL: Align = AlignBoth(AlignX.FILL, AlignY.FILL)

    @JvmField
    val CENTER: Align = AlignBoth(AlignX.CENTER, AlignY.CENTER)
  }
}

sealed interface AlignX : Align {
  operator fun plus(alignY: AlignY): Align = AlignBoth(this, alignY)

  object LEFT : AlignX
  object CENTER : AlignX
  object RIGHT : AlignX
  object FILL : AlignX
}

sealed interface AlignY : Align {
  object TOP : AlignY
  object CENTER : AlignY
  object BOTTOM : AlignY
  object FILL : AlignY
}

/** A horizontal and a vertical alignment together. */
data class AlignBoth(val alignX: AlignX, val alignY: AlignY) : Align

enum class RowLayout { INDEPENDENT, LABEL_ALIGNED, PARENT_GRID }

enum class LabelPosition { LEFT, TOP }

enum class RightGap { SMALL, COLUMNS }

enum class BottomGap { NONE, SMALL, MEDIUM }

const val DEFAULT_COMMENT_WIDTH: Int = 70
