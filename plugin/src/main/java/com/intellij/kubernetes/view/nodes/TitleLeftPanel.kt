/*
 * A transparent left side for a title row, sideMinWidth wide for both minimum and preferred size.
 * Its height is the taller of the text's and the icon's preferred heights, recomputed on every
 * call, and an 8 scaled px empty border sits on its right.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.JPanel

class TitleLeftPanel(
    private val titleTextLabel: JBLabel,
    private val titleIconLabel: JBLabel,
    private val sideMinWidth: Int,
    layout: FlowLayout
) : JPanel(layout) {
    init {
        isOpaque = false
        border = JBUI.Borders.emptyRight(8)
    }

    private val prefH: Int
        get() = maxOf(titleTextLabel.preferredSize.height, titleIconLabel.preferredSize.height)

    override fun getMinimumSize() = Dimension(sideMinWidth, prefH)
    override fun getPreferredSize() = Dimension(sideMinWidth, prefH)
}
