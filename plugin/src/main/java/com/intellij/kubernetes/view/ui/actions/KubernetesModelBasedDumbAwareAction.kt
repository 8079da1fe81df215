/*
 * Base for actions that work against one Kubernetes API model. update resolves the model and sets
 * enabled and visible through overridable checks. It calls the subclass update only when the
 * action is visible. By default the action is enabled while the provider is not refreshing and the
 * model is ready.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.ready
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

abstract class KubernetesModelBasedDumbAwareAction : DumbAwareAction() {

    protected open fun getApiModel(event: AnActionEvent): KubernetesApiModel? = event.getApiModel()

    final override fun getActionUpdateThread() = ActionUpdateThread.BGT

    final override fun update(event: AnActionEvent) {
        val apiModel = getApiModel(event)
        with(event.presentation) {
            isEnabled = apiModel != null && isEnabled(apiModel, event)
            isVisible = apiModel != null && isVisible(apiModel, event)
            // A hidden action returns here, which means the model is known to be non-null below.
            if (isVisible == false) return
        }
        update(apiModel!!, event)
    }

    open protected fun isVisible(apiModel: KubernetesApiModel, event: AnActionEvent): Boolean = true

    open protected fun isEnabled(apiModel: KubernetesApiModel, event: AnActionEvent): Boolean =
        apiModel.apiProvider.isRefreshingFlow.value.not() && apiModel.ready

    abstract protected fun update(apiModel: KubernetesApiModel, event: AnActionEvent)

    /**
     * This relies on the model still being resolvable when the action runs; a null model throws.
     */
    final override fun actionPerformed(event: AnActionEvent) = actionPerformed(getApiModel(event)!!, event)

    abstract protected fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent)
}
