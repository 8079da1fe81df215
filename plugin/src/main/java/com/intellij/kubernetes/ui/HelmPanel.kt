/*
 * Builds a panel with a text console in the center and a vertical toolbar of the console's
 * standard actions on its right. The console is disposed with the panel and turns Helm file
 * references into links through HelmFilePointerFilter. The panel answers "Kubernetes" when it is
 * asked for a help id.
 */
package com.intellij.kubernetes.ui

import com.intellij.execution.filters.TextConsoleBuilderImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import java.awt.BorderLayout
import javax.swing.JPanel

internal class HelmPanel(project: Project) : JPanel(BorderLayout()), Disposable {
  val consoleView: ConsoleView

  init {
    consoleView = TextConsoleBuilderImpl(project).console
    // Disposing this panel disposes the console, which is why dispose below has nothing of its own
    // to release.
    Disposer.register(this, consoleView)
    add(consoleView.component, BorderLayout.CENTER)
    (consoleView as? ConsoleViewImpl)?.editor?.settings?.isUseSoftWraps = false
    consoleView.addMessageFilter(HelmFilePointerFilter(project))
    val standardConsoleActions = consoleView.createConsoleActions()
    // Passing false makes the toolbar vertical, which matches its EAST placement.
    val toolbar = ActionManager.getInstance().createActionToolbar("Helm", DefaultActionGroup(*standardConsoleActions), false)
    // Points the console actions at the console component, so they act on that console's data
    // context.
    toolbar.targetComponent = consoleView.component
    toolbar.component.border = IdeBorderFactory.createBorder(SideBorder.LEFT)
    add(toolbar.component, BorderLayout.EAST)
    // Only HELP_ID gets an answer; every other data key returns null.
    DataManager.registerDataProvider(this) { if (PlatformCoreDataKeys.HELP_ID.`is`(it)) "Kubernetes" else null }
  }

  /**
   * Left empty because the console is released through its Disposer registration in init.
   */
  override fun dispose() {
  }
}
