/*
 * Mouse listener that runs the supplied callback on a primary-button click and ignores clicks from
 * other buttons.
 */
package com.intellij.kubernetes.view.nodes

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

class BackButtonMouseAdapter(private val onClick: () -> Unit) : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) {
        if (e.button == MouseEvent.BUTTON1) onClick()  // Left click
    }
}
