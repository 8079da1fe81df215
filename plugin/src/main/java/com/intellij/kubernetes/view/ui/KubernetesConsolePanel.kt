/*
 * Panel that puts a console in the center and a vertical action toolbar on its right edge. The
 * toolbar starts from the console's own actions, which pass through createActions together with
 * this panel as a CheckedDisposable; by default they pass through unchanged. Disposal clears the
 * panel and disposes the console on the event dispatch thread. The panel also supplies a help
 * topic ID to the data context.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.AppUIUtil
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import java.awt.BorderLayout

open class KubernetesConsolePanel(
    parentDisposable: Disposable,
    protected val console: ConsoleView,
    createActions: (CheckedDisposable, Array<AnAction>) -> Array<AnAction> =
        { _, consoleActions -> consoleActions }
) : KubernetesBorderLayoutPanel(parentDisposable), UiDataProvider {

    init {
        // The right-side border separates the console from the toolbar added at EAST.
        console.component.border = IdeBorderFactory.createBorder(SideBorder.RIGHT)
        add(console.component, BorderLayout.CENTER)
        // Passing this panel as the disposable lets createActions tie the actions it adds to the
        // panel's lifetime.
        val toolbarActions = DefaultActionGroup(
            *createActions(this, console.createConsoleActions())
        )
        val toolbar = ActionManager.getInstance()
            .createActionToolbar(KubernetesConsolePanel::class.java.simpleName + "#Toolbar", toolbarActions, false)
            .also { it.targetComponent = console.component }
        add(toolbar.component, BorderLayout.EAST)
    }

    override fun dispose() {
        Logger.getInstance(KubernetesConsolePanel::class.java).debug { "Disposing $this" }
        // Swing changes have to run on the EDT; removeAll detaches the console component before
        // Disposer disposes the console.
        AppUIUtil.invokeOnEdt {
            removeAll()
            Disposer.dispose(console)
        }
    }

    override fun uiDataSnapshot(sink: DataSink) {
        // Help_ID for the documentation
        sink[PlatformCoreDataKeys.HELP_ID] = "services.tool.window.kubernetes"
    }
}
