/*
 * A transparent wrapper whose preferred size is the right column's preferred size, clamped to
 * lc.rightPrefW by lc.rightMaxH. Its maximum is fixed at that bound. A 0×0 minimum lets layouts
 * shrink it fully.
 */
package com.intellij.kubernetes.view.nodes

import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JPanel

class RightColumnWrapperPanel(private val rightColumn: JPanel, private val lc: LayoutConstants, layout: BorderLayout) : JPanel(layout) {

    init {
        isOpaque = false
        minimumSize = Dimension(0, 0)
        add(rightColumn, BorderLayout.CENTER)
    }

    override fun getPreferredSize(): Dimension {
        val pref = rightColumn.preferredSize
        val w = minOf(pref.width, lc.rightPrefW)
        val h = minOf(pref.height, lc.rightMaxH)
        return Dimension(w, h)
    }

    override fun getMaximumSize(): Dimension {
        return Dimension(lc.rightPrefW, lc.rightMaxH)
    }
}
