/* Stand-in for the IDE host: the factories that build inlay presentations for an editor. */
package com.intellij.codeInsight.hints.presentation

import com.intellij.openapi.editor.Editor
import java.awt.Cursor
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.Icon

open class PresentationFactory(private val editor: Editor) {
  private val metrics = InlayTextMetricsStorage(editor)

  open fun text(text: String): InlayPresentation = TextInlayPresentation(metrics, false, text)

  open fun smallText(text: String): InlayPresentation = TextInlayPresentation(metrics, true, text)

  open fun icon(icon: Icon): InlayPresentation = IconPresentation(icon)

  open fun seq(vararg presentations: InlayPresentation): InlayPresentation =
    if (presentations.size == 1) presentations[0] else SequencePresentation(presentations.toList())

  open fun join(presentations: List<InlayPresentation>, separator: () -> InlayPresentation): InlayPresentation {
    val parts = mutableListOf<InlayPresentation>()
    presentations.forEachIndexed { i, p -> if (i > 0) parts += separator(); parts += p }
    return SequencePresentation(parts)
  }

  open fun inset(base: InlayPresentation, left: Int = 0, right: Int = 0, top: Int = 0, down: Int = 0): InlayPresentation =
    InsetPresentation(base, left, right, top, down)

  open fun onClick(base: InlayPresentation, button: MouseButton, onClick: (MouseEvent, Point) -> Unit): InlayPresentation =
    OnClickPresentation(base, setOf(button), onClick)

  open fun onClick(base: InlayPresentation, buttons: java.util.EnumSet<MouseButton>, onClick: (MouseEvent, Point) -> Unit): InlayPresentation =
    OnClickPresentation(base, buttons, onClick)

  /**
   * Unlike the host's factory, which also restyles the text on hover and changes the cursor, this
   * stub only adds a left-click handler.
   */
  open fun referenceOnHover(base: InlayPresentation, clickListener: (MouseEvent, Point) -> Unit): InlayPresentation =
    OnClickPresentation(base, setOf(MouseButton.Left), clickListener)

  /**
   * The tooltip text is only stored and never shown on hover, unlike in the host.
   */
  open fun withTooltip(tooltip: String, base: InlayPresentation): InlayPresentation = WithTooltipPresentation(base, tooltip)

  open fun withCursorOnHover(base: InlayPresentation, cursor: Cursor): InlayPresentation = WithCursorOnHoverPresentation(base, cursor)
}

/** A factory whose sizes follow the editor's scale (the stand-in editor has scale 1). */
class ScaleAwarePresentationFactory(private val editor: Editor, private val delegate: PresentationFactory) {
  /**
   * Unlike the host's scale-aware factory, the insets are used as given and not scaled by the
   * editor's scale.
   */
  fun inset(base: InlayPresentation, left: Int = 0, right: Int = 0, top: Int = 0, down: Int = 0): InlayPresentation =
    InsetPresentation(base, left, right, top, down)

  /**
   * The presentation is returned unchanged, unlike the host, which centres it vertically on the
   * line.
   */
  fun lineCentered(presentation: InlayPresentation): InlayPresentation = presentation

  fun seq(vararg presentations: InlayPresentation): InlayPresentation = delegate.seq(*presentations)

  fun icon(icon: Icon): InlayPresentation = delegate.icon(icon)

  fun smallText(text: String): InlayPresentation = delegate.smallText(text)

  fun text(text: String): InlayPresentation = delegate.text(text)
}
