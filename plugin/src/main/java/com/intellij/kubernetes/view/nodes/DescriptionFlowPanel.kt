/*
 * Wrapping-layout panel used as a scroll view whose width is capped at rightPrefW. It follows the
 * viewport width only when that width is between a scaled 280 and rightPrefW, so the text wraps to
 * fit there and scrolls horizontally otherwise.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.util.ui.JBUI
import com.intellij.util.ui.WrapLayout

import java.awt.Dimension
import java.awt.Rectangle

import javax.swing.JPanel
import javax.swing.JViewport
import javax.swing.Scrollable

class DescriptionFlowPanel(
    private val rightPrefW: Int,
    layout: WrapLayout,
) : JPanel(layout), Scrollable {
    override fun getPreferredScrollableViewportSize(): Dimension {
        return preferredSize
    }

    override fun getScrollableTracksViewportWidth(): Boolean {
        val vpW = (parent as? JViewport)?.width ?: 0
        // Below the scaled 280-pixel floor, or with no viewport parent (width 0), the panel keeps
        // its own width and the viewport scrolls horizontally instead of squeezing it.
        if (vpW < JBUI.scale(280)) return false
        // A viewport wider than rightPrefW also gives false, so the panel stays at its capped
        // preferred width rather than stretching.
        return vpW <= rightPrefW
    }

    override fun getScrollableTracksViewportHeight(): Boolean {
        return false
    }

    override fun getScrollableUnitIncrement(visibleRect: Rectangle?, orientation: Int, direction: Int): Int {
        return JBUI.scale(16)
    }

    override fun getScrollableBlockIncrement(visibleRect: Rectangle?, orientation: Int, direction: Int): Int {
        return JBUI.scale(64)
    }

    override fun getPreferredSize(): Dimension {
        val ps = super.getPreferredSize()
        // Clamps the wrap layout's preferred width and leaves the height unchanged, e.g. a width
        // of 900 with rightPrefW 500 gives 500.
        val w = if (ps.width > rightPrefW) rightPrefW else ps.width
        return Dimension(w, ps.height)
    }

    override fun getMaximumSize(): Dimension {
        return Dimension(rightPrefW, Int.MAX_VALUE)
    }
}
