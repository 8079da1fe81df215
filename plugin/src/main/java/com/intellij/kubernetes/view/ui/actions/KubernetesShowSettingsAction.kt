/*
 * Opens the IDE settings dialog at a Kubernetes page chosen by the constructor's configurable id,
 * defaulting to Cluster; update enables the action only when the event carries a project.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.config.KubernetesConfigurable
import com.intellij.kubernetes.settings.KubernetesSettingsConfigurableId
import com.intellij.kubernetes.view.ui.settings.KubernetesViewConfigurable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction

open class KubernetesShowSettingsAction(internal val configurableId: KubernetesSettingsConfigurableId = KubernetesSettingsConfigurableId.Cluster) : DumbAwareAction() {

    /**
     * Update only reads the event's project, so it can run on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        // Enabled only with a project, which actionPerformed then requires via !!.
        e.presentation.isEnabled = e.project != null
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The when has no else branch, so it must cover every id, and a newly added id will not
        // compile until it is mapped here.
        val configurable = when (configurableId) {
            KubernetesSettingsConfigurableId.Common, KubernetesSettingsConfigurableId.Schemas -> KubernetesConfigurable::class.java
            KubernetesSettingsConfigurableId.Cluster, KubernetesSettingsConfigurableId.Logs -> KubernetesViewConfigurable::class.java
        }
        // Only the class is passed, so ids mapped to the same class, such as Cluster and Logs,
        // open the same page.
        ShowSettingsUtil.getInstance().showSettingsDialog(e.project!!, configurable)
    }
}
