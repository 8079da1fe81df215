/*
 * Toggle counterpart of the model-based action. update shows and enables the toggle only for a
 * ready model. The selected state is read through an abstract hook that is given the model.
 * setSelected passes only the model to its hook.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.ready
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware

abstract class KubernetesModelBasedDumbAwareToggleAction : ToggleAction(), DumbAware {

    protected open fun getApiModel(event: AnActionEvent): KubernetesApiModel? = event.getApiModel()

    final override fun isSelected(event: AnActionEvent): Boolean {
        val apiModel = getApiModel(event)!!
        return isSelected(apiModel)
    }

    abstract protected fun isSelected(model: KubernetesApiModel): Boolean

    /**
     * The requested state is not passed on; the subclass receives only the model.
     */
    final override fun setSelected(event: AnActionEvent, state: Boolean) {
        val model = getApiModel(event)!!
        setSelected(model)
    }

    abstract protected fun setSelected(model: KubernetesApiModel)

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(event: AnActionEvent) {
        val apiModel = getApiModel(event)
        with(event.presentation) {
            setEnabledAndVisible(apiModel != null && apiModel.ready)
            // A hidden toggle stops here, so super.update, which refreshes the selected mark
            // through isSelected, never runs with a null model.
            if (isVisible == false) return
        }
        super.update(event)
    }
}
