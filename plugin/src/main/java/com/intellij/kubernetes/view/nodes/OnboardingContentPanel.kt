/*
 * Transparent vertical box panel used as a scroll view. It never tracks the viewport width, so it
 * keeps its preferred width and scrolls horizontally, and it stretches to the viewport height only
 * while its content is shorter.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.util.ui.JBUI

import java.awt.Dimension
import java.awt.Rectangle

import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.JViewport
import javax.swing.Scrollable

class OnboardingContentPanel : JPanel(), Scrollable {
    init {
        isOpaque = false
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
    }

    override fun getPreferredScrollableViewportSize(): Dimension {
        return preferredSize
    }

    override fun getScrollableTracksViewportWidth(): Boolean {
        return false
    }

    override fun getScrollableTracksViewportHeight(): Boolean {
        val viewport = parent as? JViewport ?: return false
        // The comparison is strictly shorter, so equal heights give false, and having no viewport
        // parent also gives false.
        return preferredSize.height < viewport.height
    }

    override fun getScrollableUnitIncrement(visibleRect: Rectangle?, orientation: Int, direction: Int): Int {
        return JBUI.scale(16)
    }

    override fun getScrollableBlockIncrement(visibleRect: Rectangle?, orientation: Int, direction: Int): Int {
        return JBUI.scale(64)
    }
}
