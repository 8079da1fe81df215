/*
 * Menu action, shown only when a project is open, that installs kubectl and passes a callback
 * asking the project's Kubernetes API provider to refresh its configuration.
 */
package com.intellij.kubernetes.install.kubectl

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class InstallKubectlAction : DumbAwareAction() {

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = e.project != null
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Expires the notification this action was invoked from, if any; when it runs from
        // elsewhere the data is null and nothing is expired.
        e.getData(Notification.KEY)?.expire()
        val project = e.project!!
        installKubectl(project, {
            KubernetesApiProvider.getInstance(e.project!!).refreshConfigurationAsync()
        })
    }

}
