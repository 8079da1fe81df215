/*
 * Paints a rounded media frame whose size comes from the shared MutableLayoutMode, so changing the
 * mode's value changes its minimum, preferred and maximum sizes at the next layout. Painting clips
 * to the rounded rectangle and fills a dark background. It then draws the image scaled to fit, or
 * a localized placeholder string, and finally outlines the shape in the border color outside the
 * clip. The antialiasing hint is restored at the end.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.KubernetesOnboardingUiUtil.MediaSize
import com.intellij.kubernetes.view.nodes.KubernetesOnboardingUiUtil.MutableLayoutMode
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI

import java.awt.BasicStroke
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.RoundRectangle2D

import javax.swing.ImageIcon
import javax.swing.JComponent

import kotlin.math.min

class MediaComponent(
    private val currentMode: MutableLayoutMode,
    private val arc: Float,
    private val mediaImageIcon: ImageIcon?,
) : JComponent() {
    override fun getMinimumSize(): Dimension {
        val mode = currentMode.value
        // Only VERTICAL mode keeps a scaled 1-pixel minimum width and other modes let the width
        // shrink to 0, while the minimum height always equals the mode's height.
        val minW = if (mode == MediaSize.VERTICAL) JBUI.scale(1) else 0
        val minH = mode.height
        return Dimension(minW, minH)
    }

    override fun getPreferredSize(): Dimension {
        return currentMode.value.dim()
    }

    override fun getMaximumSize(): Dimension {
        return currentMode.value.dim()
    }

    override fun paintComponent(g: Graphics) {
        val g2 = g as Graphics2D
        val oldAA = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING)
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

        val w = width
        val h = height
        val rr = RoundRectangle2D.Float(0f, 0f, w.toFloat(), h.toFloat(), arc, arc)

        val oldClip = g2.clip
        g2.clip(rr)

        // The same dark color is used in both light and dark themes.
        g2.color = JBColor(0x2B2D30, 0x2B2D30)
        g2.fill(rr)

        if (mediaImageIcon != null) {
            val iw = mediaImageIcon.iconWidth
            val ih = mediaImageIcon.iconHeight
            // Icons with zero or negative dimensions skip scaling, which avoids dividing by a zero
            // size.
            if (iw > 0 && ih > 0) {
                // Scale the image to fit inside the component, keeping its aspect ratio, and center it
                val scaleX = w.toDouble() / iw
                val scaleY = h.toDouble() / ih
                // Using the smaller factor fits the whole image, e.g. a 400x200 icon in a 300x300
                // component gets scale 0.75 and is drawn 300x150 at dx 0, dy 75.
                val scale = min(scaleX, scaleY)

                val drawW = (iw * scale).toInt()
                val drawH = (ih * scale).toInt()
                val dx = ((w - drawW) / 2.0).toInt()
                val dy = ((h - drawH) / 2.0).toInt()

                val oldInterp = g2.getRenderingHint(RenderingHints.KEY_INTERPOLATION)
                try {
                    g2.setRenderingHint(
                        RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR
                    )
                    g2.drawImage(mediaImageIcon.image, dx, dy, drawW, drawH, this)
                } finally {
                    if (oldInterp != null) {
                        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldInterp)
                    }
                }
            } else {
                // Without usable dimensions the icon paints itself unscaled at the top-left
                // corner.
                mediaImageIcon.paintIcon(this, g2, 0, 0)
            }
        } else {
            val text = KubernetesBundle.message("kubernetes.onboarding.gif.placeholder")
            g2.color = JBColor.foreground()
            val fm = g2.fontMetrics
            val tw = fm.stringWidth(text)
            val th = fm.ascent
            // The text is centered but kept at least 8 pixels from the left edge when it is wider
            // than the component.
            val tx = ((w - tw) / 2).coerceAtLeast(8)
            // The baseline is placed so that the ascent is vertically centered, capped 8 pixels
            // above the bottom edge, e.g. h 100 and ascent 12 give y 56.
            val ty = ((h + th) / 2).coerceAtMost(h - 8)
            g2.drawString(text, tx, ty)
        }

        // The clip is restored before the outline so that the rounded clip does not cut off the
        // border stroke.
        g2.clip = oldClip

        g2.color = JBColor.border()
        g2.stroke = BasicStroke(1f)
        // Offsetting by half a pixel and shrinking by one keeps the 1-pixel stroke inside the
        // component bounds.
        g2.draw(RoundRectangle2D.Float(0.5f, 0.5f, (w - 1).toFloat(), (h - 1).toFloat(), arc, arc))

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA)
    }
}
