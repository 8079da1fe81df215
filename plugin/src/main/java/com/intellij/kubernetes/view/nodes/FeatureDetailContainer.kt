/*
 * Transparent scrollable panel that holds the media wrapper and the right-hand wrapper, laid out
 * by a ResponsiveDetailLayout. It stretches to the viewport width once that width reaches a scaled
 * 320, and it never stretches to the viewport height.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.kubernetes.view.nodes.KubernetesOnboardingUiUtil.ResponsiveDetailLayout
import com.intellij.util.ui.JBUI

import java.awt.Dimension
import java.awt.Rectangle

import javax.swing.JPanel
import javax.swing.JViewport
import javax.swing.Scrollable

class FeatureDetailContainer(
    mediaWrapper: JPanel,
    rightWrapper: JPanel,
    layout: ResponsiveDetailLayout,
) : JPanel(layout), Scrollable {
    init {
        isOpaque = false
        add(mediaWrapper)
        add(rightWrapper)
    }

    override fun getPreferredScrollableViewportSize(): Dimension {
        return preferredSize
    }

    override fun getScrollableTracksViewportWidth(): Boolean {
        val vpW = (parent as? JViewport)?.width ?: 0
        // With no viewport parent the width is 0, so this returns false and the panel keeps its
        // preferred width.
        return vpW >= JBUI.scale(320)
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
}
