/* Stand-in for the IDE host: inlay presentations. Each has a size, paints plainly with Swing, passes mouse
   clicks to its click handlers and shows itself as text (toString), so a runner can print and click hints. */
package com.intellij.codeInsight.hints.presentation

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import java.awt.Color
import java.awt.Cursor
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.Icon

/** What an inlay shows. */
interface InlayPresentation {
  val width: Int
  val height: Int

  fun paint(g: Graphics2D, attributes: TextAttributes)

  fun mouseClicked(event: MouseEvent, translated: Point) {}

  /** The text that the presentation shows. */
  override fun toString(): String
}

/** A presentation that wraps another one. */
abstract class StaticDelegatePresentation(val presentation: InlayPresentation) : InlayPresentation {
  override val width: Int get() = presentation.width
  override val height: Int get() = presentation.height
  override fun paint(g: Graphics2D, attributes: TextAttributes) = presentation.paint(g, attributes)
  override fun mouseClicked(event: MouseEvent, translated: Point) = presentation.mouseClicked(event, translated)
  override fun toString(): String = presentation.toString()
}

/** The font sizes of an editor's hints. */
class InlayTextMetricsStorage(val editor: Editor) {
  fun charWidth(small: Boolean): Int = if (small) 6 else 7
  fun lineHeight(small: Boolean): Int = if (small) 14 else maxOf(16, runCatching { editor.lineHeight }.getOrDefault(16))
}

/** A text in the editor's hint font. */
class TextInlayPresentation(private val textMetricsStorage: InlayTextMetricsStorage, private val isSmall: Boolean, val text: String) : InlayPresentation {
  override val width: Int get() = text.length * textMetricsStorage.charWidth(isSmall)
  override val height: Int get() = textMetricsStorage.lineHeight(isSmall)
  override fun paint(g: Graphics2D, attributes: TextAttributes) {
    attributes.foregroundColor?.let { g.color = it }
    g.drawString(text, 0, height - 3)
  }
  override fun toString(): String = text
}

/** An icon. */
class IconPresentation(val icon: Icon) : InlayPresentation {
  override val width: Int get() = icon.iconWidth
  override val height: Int get() = icon.iconHeight
  override fun paint(g: Graphics2D, attributes: TextAttributes) = icon.paintIcon(null, g, 0, 0)
  override fun toString(): String = "<icon>"
}

/** A presentation with space around it. */
class InsetPresentation(presentation: InlayPresentation, val left: Int = 0, val right: Int = 0, val top: Int = 0, val down: Int = 0) :
  StaticDelegatePresentation(presentation) {
  override val width: Int get() = presentation.width + left + right
  override val height: Int get() = presentation.height + top + down
  override fun paint(g: Graphics2D, attributes: TextAttributes) {
    g.translate(left, top)
    try { presentation.paint(g, attributes) } finally { g.translate(-left, -top) }
  }
  override fun mouseClicked(event: MouseEvent, translated: Point) =
    presentation.mouseClicked(event, Point(translated.x - left, translated.y - top))
}

/** A presentation on a rounded background. */
class RoundWithBackgroundPresentation(
  presentation: InlayPresentation,
  val arcWidth: Int,
  val arcHeight: Int,
  val color: Color? = null,
) : StaticDelegatePresentation(presentation) {
  override fun paint(g: Graphics2D, attributes: TextAttributes) {
    (color ?: attributes.backgroundColor)?.let { g.color = it; g.fillRoundRect(0, 0, width, height, arcWidth, arcHeight) }
    presentation.paint(g, attributes)
  }
}

/** A presentation painted with the attributes of a colour scheme key. */
class WithAttributesPresentation(
  presentation: InlayPresentation,
  val textAttributesKey: TextAttributesKey,
  val editor: Editor,
  val flags: AttributesFlags = AttributesFlags(),
) : StaticDelegatePresentation(presentation) {
  override fun paint(g: Graphics2D, attributes: TextAttributes) {
    val own = textAttributesKey.defaultAttributes ?: attributes
    presentation.paint(g, own)
  }

  class AttributesFlags {
    var skipEffects: Boolean = false
      private set
    var isDefault: Boolean = false
      private set

    fun withSkipEffects(skipEffects: Boolean): AttributesFlags = also { this.skipEffects = skipEffects }
    fun withIsDefault(isDefault: Boolean): AttributesFlags = also { this.isDefault = isDefault }
  }
}

/** Presentations side by side; a click goes to the one under the point. */
class SequencePresentation(val presentations: List<InlayPresentation>) : InlayPresentation {
  override val width: Int get() = presentations.sumOf { it.width }
  override val height: Int get() = presentations.maxOfOrNull { it.height } ?: 0
  override fun paint(g: Graphics2D, attributes: TextAttributes) {
    var x = 0
    for (p in presentations) {
      g.translate(x, 0)
      try { p.paint(g, attributes) } finally { g.translate(-x, 0) }
      x += p.width
    }
  }
  override fun mouseClicked(event: MouseEvent, translated: Point) {
    var x = 0
    for (p in presentations) {
      if (translated.x < x + p.width || p === presentations.last()) {
        p.mouseClicked(event, Point(translated.x - x, translated.y)); return
      }
      x += p.width
    }
  }
  override fun toString(): String = presentations.joinToString(" ") { it.toString() }.trim()
}

/** The mouse buttons a click handler can wait for. */
enum class MouseButton {
  Left, Middle, Right;

  companion object {
    @JvmStatic
    fun fromEvent(e: MouseEvent): MouseButton? = when (e.button) {
      MouseEvent.BUTTON1 -> Left
      MouseEvent.BUTTON2 -> Middle
      MouseEvent.BUTTON3 -> Right
      else -> null
    }
  }
}

/** A presentation that runs a handler when it is clicked with one of [buttons]. */
class OnClickPresentation(
  presentation: InlayPresentation,
  val buttons: Set<MouseButton>,
  val listener: (MouseEvent, Point) -> Unit,
) : StaticDelegatePresentation(presentation) {
  override fun mouseClicked(event: MouseEvent, translated: Point) {
    val button = MouseButton.fromEvent(event)
    if (button != null && button in buttons) listener(event, translated) else presentation.mouseClicked(event, translated)
  }
}

/** A presentation with a tooltip. */
class WithTooltipPresentation(presentation: InlayPresentation, val tooltip: String) : StaticDelegatePresentation(presentation)

/** A presentation that changes the mouse cursor when hovered. */
class WithCursorOnHoverPresentation(presentation: InlayPresentation, val cursor: Cursor) : StaticDelegatePresentation(presentation)

/** A presentation that opens the menu of [actionsSupplier] on a right click. */
class MenuOnClickPresentation(presentation: InlayPresentation, val project: Project, val actionsSupplier: () -> List<AnAction>) :
  StaticDelegatePresentation(presentation) {
  override fun mouseClicked(event: MouseEvent, translated: Point) {
    if (MouseButton.fromEvent(event) == MouseButton.Right) {
      actionsSupplier()
    }
    else presentation.mouseClicked(event, translated)
  }
}
