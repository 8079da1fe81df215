/*
 * Shows a list popup at the mouse position when a mouse event fires it from a popup place,
 * otherwise under the event's component, or at the focus center when there is no component.
 */
@file:JvmName("PopupUtilsKt")

package com.intellij.kubernetes.view.ui.actions

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.ui.awt.RelativePoint
import java.awt.event.MouseEvent

fun ListPopup.show(event: AnActionEvent) {
  val inputEvent = event.inputEvent
  if (ActionPlaces.isPopupPlace(event.place) && (inputEvent is MouseEvent)) show(RelativePoint(inputEvent))
  else inputEvent?.component?.let { component -> showUnderneathOf(component) } ?: showInFocusCenter()
}
