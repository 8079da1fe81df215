/*
 * Transparent scroll view that holds a FeatureDetailContainer in its center and reports that
 * container's preferred size as its own, so the enclosing viewport sizes itself by the container.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Rectangle

import javax.swing.JPanel
import javax.swing.JViewport
import javax.swing.Scrollable

class FeatureDetailViewWrapper(
    private val container: FeatureDetailContainer,
    layout: BorderLayout,
) : JPanel(layout), Scrollable {
    init {
        isOpaque = false
        add(container, BorderLayout.CENTER)
    }

    override fun getPreferredSize(): Dimension {
        // Takes the container's size directly, so the BorderLayout adds no insets of this wrapper
        // to it.
        return container.preferredSize
    }

    override fun getPreferredScrollableViewportSize(): Dimension {
        return preferredSize
    }

    override fun getScrollableTracksViewportWidth(): Boolean {
        val viewport = parent as? JViewport ?: return false
        // Width is tracked only in a viewport at least a scaled 320 wide; otherwise, or with no
        // viewport parent, horizontal scrolling applies.
        return viewport.width >= JBUI.scale(320)
    }

    override fun getScrollableTracksViewportHeight(): Boolean {
        val viewport = parent as? JViewport ?: return false
        // Fills the viewport height while the content fits, and stops once the content is taller
        // so that vertical scrolling can show the rest.
        return preferredSize.height <= viewport.height
    }

    override fun getScrollableUnitIncrement(visibleRect: Rectangle?, orientation: Int, direction: Int): Int {
        return JBUI.scale(16)
    }

    override fun getScrollableBlockIncrement(visibleRect: Rectangle?, orientation: Int, direction: Int): Int {
        return JBUI.scale(64)
    }
}
