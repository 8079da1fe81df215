/*
 * Thin vertical divider painted in the theme border color, a scaled 1 pixel wide and 20 high by
 * default. Its maximum size lets a layout stretch it vertically but never widen it.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI

import java.awt.Dimension

import javax.swing.JPanel

class HeaderSeparatorPanel : JPanel() {
    init {
        isOpaque = true
        background = JBColor.border()
    }

    override fun getPreferredSize(): Dimension {
        return Dimension(JBUI.scale(1), JBUI.scale(20))
    }

    override fun getMinimumSize(): Dimension {
        return preferredSize
    }

    override fun getMaximumSize(): Dimension {
        return Dimension(JBUI.scale(1), Short.MAX_VALUE.toInt())
    }
}
