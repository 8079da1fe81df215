/*
 * An action that hands all of its container names together to the supplied showLogs callback.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class KubernetesShowAllLogsAction(private val containers: Iterable<String>,
                                  private val showLogs: (Iterable<String>) -> Unit) : DumbAwareAction(
    KubernetesBundle.getText("KubernetesShowAllLogsAction.text"),
    KubernetesBundle.getText("KubernetesShowAllLogsAction.description"),
    null) {

    /**
     * The Iterable given to the constructor is passed on directly at each invocation.
     */
    override fun actionPerformed(e: AnActionEvent) {
        showLogs(containers)
    }
}
