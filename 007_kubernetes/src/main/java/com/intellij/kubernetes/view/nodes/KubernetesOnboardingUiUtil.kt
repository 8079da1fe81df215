package com.intellij.kubernetes.view.nodes

import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import java.awt.GridBagConstraints
import java.awt.Insets

/**
 * One shared instance is set on every default constraint, so callers must not mutate the returned
 * insets in place.
 */
private val NoInsets: JBInsets = JBUI.emptyInsets()

/**
 * Defaults give zero weights, no fill, centre anchor and a one-cell span.
 */
private fun gbc(
    x: Int, y: Int, wx: Double = 0.0, wy: Double = 0.0, fill: Int = GridBagConstraints.NONE,
    anchor: Int = GridBagConstraints.CENTER, insets: Insets = NoInsets, gridWidth: Int = 1, gridHeight: Int = 1
) = GridBagConstraints().apply {
    this.gridx = x
    this.gridy = y
    this.weightx = wx
    this.weighty = wy
    this.fill = fill
    this.anchor = anchor
    this.insets = insets
    this.gridwidth = gridWidth
    this.gridheight = gridHeight
}
