/*
 * Builds the logs tab panel and keeps parts of it in step with the state manager's flows. Two
 * coroutines run in the state manager's scope: one watches the debounced cache size to update the
 * shown megabyte figure and to show or hide the large-logs warning, and the other refreshes the
 * filter field text when either pattern list changes. Disposing this object disposes the panel.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.logs.ui.KubernetesContextLogsTabPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
class KubernetesLogUIManager(private val stateManager: KubernetesLogStateManager, logJobController: KubernetesLogJobController) : Disposable {
    val logTabPanel = KubernetesContextLogsTabPanel(
            stateManager.apiModel,
            stateManager,
            logJobController
    )

    init {
        // Show or hide the large logs warning depending on the current cache size
        stateManager.coroutineScope.launch {
            stateManager.largeLogsSizeFlow
                    .debounce(UI_UPDATE_DEBOUNCE)
                    .collectLatest { size ->
                        logTabPanel.updateLargeLogsSizeValue(size.bytesToMB())
                        // The check is strictly greater, so a size exactly equal to
                        // LOG_CACHE_MAX_SIZE_IN_BYTES still hides the warning.
                        if (size > LOG_CACHE_MAX_SIZE_IN_BYTES) {
                            logTabPanel.showLargeLogsSizePanel()
                        }
                        else {
                            logTabPanel.hideLargeLogsSizePanel()
                        }
                    }
        }
        stateManager.coroutineScope.launch {
            merge(stateManager.filterModel.excludedPatterns, stateManager.filterModel.selectedPatterns)
                    .collectLatest {
                        // collectLatest cancels a refresh that has not finished when a newer
                        // emission arrives.
                        logTabPanel.textFilterField.filterField.updatePatternsSelectedTextToFilterField()
                    }
        }
    }

    /**
     * Integer division truncates, so 1,572,864 bytes (1.5 MB) shows as 1.
     */
    fun Long.bytesToMB(): Long = this / (1024 * 1024)

    override fun dispose() {
        Disposer.dispose(logTabPanel)
    }
}
