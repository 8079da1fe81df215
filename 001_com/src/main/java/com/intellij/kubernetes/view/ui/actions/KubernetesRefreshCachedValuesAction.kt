/*
 * A refresh action over the project's Kubernetes API model: with no getters it clears the whole
 * model, otherwise it clears only the cached values the getters select. It is disabled while the
 * model is refreshing or while any selected value is still calculating.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.client.model.KubernetesCachedValue
import com.intellij.kubernetes.client.model.KubernetesDefaultClientApiModel
import com.intellij.kubernetes.client.model.getKubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.getKubernetesNotifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

/**
 * Refreshes model, or some of the cached values of model
 */
class KubernetesRefreshCachedValuesAction(
    description: String,
    private vararg val valueGetters: (KubernetesDefaultClientApiModel) -> KubernetesCachedValue<*>
) : DumbAwareAction(
    KubernetesBundle.getText("KubernetesRefreshCachedValuesAction.text"),
    description,
    AllIcons.Actions.Refresh
) {

    /**
     * The action is enabled only when there is a project, the model isn't refreshing, and no
     * selected value is calculating. With no project, the elvis yields false.
     */
    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = e.project
            ?.getKubernetesApiModel()
            ?.let {
                // With an empty getter array, none() is true, so only the model's refreshing flag
                // decides.
                !it.refreshing && valueGetters.none { getter -> getter(it).calculating }
            } ?: false
    }

    override fun actionPerformed(e: AnActionEvent) {
        e.project?.let {
            // The project's Kubernetes notifications are reset before any clearing happens.
            it.getKubernetesNotifications().reset()
            // With no getters, clear() is called on the model itself. Otherwise each getter's
            // cached value is cleared in argument order.
            it.getKubernetesApiModel().let { model ->
                if (valueGetters.isEmpty()) model.clear()
                else valueGetters.forEach { getter -> getter(model).clear() }
            }
        }
    }
}
