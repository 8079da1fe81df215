/*
 * A transparent spacer that is exactly sideMinWidth wide at minimum and preferred size. Its height
 * is the title label's current preferred height.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.ui.components.JBLabel
import java.awt.Dimension
import javax.swing.JPanel

class TitleRightSpacer(
    private val sideMinWidth: Int,
    private val titleTextLabel: JBLabel
) : JPanel() {

    init {
        isOpaque = false
    }

    override fun getMinimumSize() = Dimension(sideMinWidth, titleTextLabel.preferredSize.height)
    override fun getPreferredSize() = Dimension(sideMinWidth, titleTextLabel.preferredSize.height)
}
