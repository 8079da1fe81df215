package com.intellij.kubernetes.view.ui.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

/**
 * Popup group that stands for its only child: with a single child the group itself performs that
 * child instead of opening a popup with one item; without children it is hidden.
 */
abstract class KubernetesSmartPopupActionGroup : DefaultActionGroup() {

  init {
    isPopup = true
  }

  override fun update(e: AnActionEvent) {
    val children = getChildren(e)
    e.presentation.isVisible = e.presentation.isVisible && children.isNotEmpty()
    e.presentation.isPerformGroup = children.size == 1
  }

  override fun actionPerformed(e: AnActionEvent) {
    getChildren(e).singleOrNull()?.actionPerformed(e)
  }
}
