/*
 * Wires log state, download job control and UI together for one API model: the state manager is
 * shared by the job controller and the UI manager, which are built in that order. Registering with
 * the API model ties this object's disposal to it, and disposal tears down the job controller
 * before the UI manager.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.logs.ui.KubernetesContextLogsTabPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

/**
 * Responsible for logs downloading and update of relevant UI.
 */
class KubernetesContextLogsManager(
    val apiModel: KubernetesApiModel
) : Disposable {
    internal val stateManager = KubernetesLogStateManager(apiModel)
    private val logJobController = KubernetesLogJobController(stateManager)
    internal val uiManager = KubernetesLogUIManager(stateManager, logJobController)

    init {
        Disposer.register(apiModel, this)
    }

    internal fun getLogTabPanel(): KubernetesContextLogsTabPanel = uiManager.logTabPanel

    internal fun launchDownloadLogs(): Job {
        return stateManager.launchDownloadLogs()
    }

    override fun dispose() {
        Disposer.dispose(logJobController)
        Disposer.dispose(uiManager)
    }

    /**
     * dispose() does not touch the state manager, so this reflects only whether its own coroutine
     * scope has been cancelled.
     */
    val isStateManagerDisposed: Boolean
        get() = !stateManager.coroutineScope.isActive
}
