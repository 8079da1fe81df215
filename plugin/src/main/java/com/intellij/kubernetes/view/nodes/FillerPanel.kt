/*
 * Invisible spacer whose minimum and preferred sizes are sideMinWidth wide and zero high,
 * reserving horizontal space in a layout.
 */
package com.intellij.kubernetes.view.nodes

import java.awt.Dimension

import javax.swing.JPanel

class FillerPanel(private val sideMinWidth: Int) : JPanel() {
    init {
        isOpaque = false
    }

    override fun getMinimumSize(): Dimension {
        return Dimension(sideMinWidth, 0)
    }

    override fun getPreferredSize(): Dimension {
        return Dimension(sideMinWidth, 0)
    }
}
