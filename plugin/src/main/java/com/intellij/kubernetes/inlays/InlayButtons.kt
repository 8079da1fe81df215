package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.InlayHintsUtils
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.MouseButton
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopupFactory
import java.awt.Cursor
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.Timer

/** A small button of [icon] and [text] with a [tooltip], if any, that runs [onClick] on a left click. */
internal fun buildHoverInlayButton(editor: Editor, icon: Icon, text: String, tooltip: String?,
                                   onClick: (MouseEvent, Point) -> Unit): InlayPresentation {
  val factory = PresentationFactory(editor)
  val button = factory.seq(factory.icon(icon), factory.inset(factory.smallText(text), left = 2))
  val clickable = factory.onClick(button, MouseButton.Left, onClick)
  val withCursor = factory.withCursorOnHover(clickable, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))
  return if (tooltip == null) withCursor else factory.withTooltip(tooltip, withCursor)
}

/** [parts] side by side, 6 px apart. */
internal fun seqWithSpaces(editor: Editor, vararg parts: InlayPresentation): InlayPresentation {
  val factory = PresentationFactory(editor)
  return factory.seq(*parts.mapIndexed { i, part -> if (i == 0) part else factory.inset(part, left = 6) }.toTypedArray())
}

/**
 * Adds [presentation] after [offset]; at the end of its line when the mapping it belongs to, if any, goes on below
 * that line ([mappingEndOffset]), so the hint does not stand between a key and the rest of its block. A right click
 * runs [onRightClick].
 */
internal fun addInlineInlayWithMappingPlacement(editor: Editor, sink: InlayHintsSink, offset: Int, mappingEndOffset: Int?,
                                                presentation: InlayPresentation, onRightClick: (MouseEvent, Point) -> Unit) {
  val document = editor.document
  val endOfLine = mappingEndOffset != null && document.getLineNumber(mappingEndOffset) != document.getLineNumber(offset)
  sink.addInlineElement(offset, true, PresentationFactory(editor).onClick(presentation, MouseButton.Right, onRightClick), endOfLine)
}

/**
 * The context menu of a provider's hints at the click: [customActions], then the standard ones
 * ([InlayHintsUtils.getDefaultInlayHintsProviderPopupActions]).
 */
internal fun showStandardInlayPopup(editor: Editor, key: SettingsKey<*>, providerName: String, e: MouseEvent,
                                    customActions: List<AnAction> = emptyList()) {
  val actions = DefaultActionGroup(customActions + InlayHintsUtils.getDefaultInlayHintsProviderPopupActions(key) { providerName })
  val dataContext = SimpleDataContext.builder().add(CommonDataKeys.EDITOR, editor).add(CommonDataKeys.PROJECT, editor.project).build()
  JBPopupFactory.getInstance().createActionGroupPopup(null, actions, dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false)
    .showInScreenCoordinates(editor.contentComponent, e.locationOnScreen)
}

/** Shows [content] at the click and closes it after [fadeoutMs] milliseconds. */
internal fun showBalloonPopup(editor: Editor, e: MouseEvent, content: JComponent, fadeoutMs: Int) {
  val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(content, null).setRequestFocus(false).createPopup()
  popup.showInScreenCoordinates(editor.contentComponent, e.locationOnScreen)
  Timer(fadeoutMs) { if (!popup.isDisposed) popup.cancel() }.apply { isRepeats = false }.start()
}
