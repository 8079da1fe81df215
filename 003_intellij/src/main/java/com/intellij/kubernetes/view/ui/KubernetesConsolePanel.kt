/*
 * A panel that puts a console in the centre and a vertical toolbar of console actions on its
 * right. The createActions callback can reorder, replace or extend the console's own actions
 * before they go on the toolbar. Disposal happens on the event dispatch thread and also disposes
 * the console.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.execution.ui.ConsoleView
import com.intellij.ui.AppUIUtil
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import java.awt.BorderLayout

abstract class KubernetesConsolePanel(
  parentDisposable: Disposable,
  protected val console: ConsoleView,
  createActions: (CheckedDisposable, Array<AnAction>) -> Array<AnAction> = { _, consoleActions -> consoleActions }
) : KubernetesBorderLayoutPanel(parentDisposable)  {

  init {
    setupContextSensitiveHelp(this)
    console.component.border = IdeBorderFactory.createBorder(SideBorder.RIGHT)
    add(console.component, BorderLayout.CENTER)
    val actions = console.createConsoleActions()
    // The panel itself is passed as the CheckedDisposable, so actions can check whether it has
    // been disposed. The default callback keeps the console's actions unchanged.
    val toolbarActions = DefaultActionGroup(*createActions(this, actions))
    val toolbar = ActionManager.getInstance().createActionToolbar("${KubernetesConsolePanel::class.java.simpleName}#Toolbar", toolbarActions, false)
    // Targeting the console component gives the toolbar actions the console's data context.
    toolbar.targetComponent = console.component
    add(toolbar.component, BorderLayout.EAST)
  }

  override fun dispose() {
    // Components are removed first, then the console is disposed, both on the EDT as Swing
    // requires.
    AppUIUtil.invokeOnEdt {
      removeAll()
      Disposer.dispose(console)
    }
  }

}
