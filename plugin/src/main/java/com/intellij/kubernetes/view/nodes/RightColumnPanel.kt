/*
 * Transparent right-hand column whose size follows the shared MutableLayoutMode and the
 * LayoutConstants. Its width is lc.rightPrefW in the LARGE_533, LARGE_462 and MEDIUM modes and
 * lc.rightMinW in every other mode. Its height is the larger of the mode's media height and the
 * BorderLayout content height, capped at lc.rightMaxH. The maximum size is fixed and does not
 * depend on the mode.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.kubernetes.view.nodes.KubernetesOnboardingUiUtil.MediaSize
import com.intellij.kubernetes.view.nodes.KubernetesOnboardingUiUtil.MutableLayoutMode
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.JPanel

class RightColumnPanel(
    private val currentMode: MutableLayoutMode,
    private val lc: LayoutConstants,
    layout: BorderLayout,
) : JPanel(layout) {
    init {
        isOpaque = false
    }

    private fun chosenRightWidth(): Int =
        if (currentMode.value != MediaSize.LARGE_533 &&
            currentMode.value != MediaSize.LARGE_462 &&
            currentMode.value != MediaSize.MEDIUM
        ) {
            lc.rightMinW
        } else {
            lc.rightPrefW
        }

    private fun effectiveMinMediaHeight(): Int = currentMode.value.height

    override fun getPreferredSize(): Dimension {
        val w = chosenRightWidth()
        val mediaH = currentMode.value.height
        val contentPref = super.getPreferredSize()
        // For example, a media height of 300, a content height of 420 and a rightMaxH of 400 give
        // 400, and a null content size counts as 0.
        val h = maxOf(mediaH, contentPref?.height ?: 0).coerceAtMost(lc.rightMaxH)
        return Dimension(w, h)
    }

    override fun getMinimumSize(): Dimension {
        // As in MediaComponent, only VERTICAL mode keeps a 1-pixel minimum width; the minimum
        // height is the mode's height but never more than rightMaxH.
        val minW = if (currentMode.value == MediaSize.VERTICAL) JBUI.scale(1) else 0
        val minH = minOf(effectiveMinMediaHeight(), lc.rightMaxH)
        return Dimension(minW, minH)
    }

    override fun getMaximumSize(): Dimension {
        val w = lc.rightPrefW
        return Dimension(w, lc.rightMaxH)
    }
}
