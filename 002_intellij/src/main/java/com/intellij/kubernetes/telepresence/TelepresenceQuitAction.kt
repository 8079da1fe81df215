/*
 * Quits Telepresence through the current Kubernetes API model and logs a usage event first; update
 * only shows and enables the action when that model says Telepresence operations should be
 * offered.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.view.ui.actions.getApiModel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class TelepresenceQuitAction : DumbAwareAction() {

  override fun update(e: AnActionEvent) {
    val model = e.getApiModel()?.telepresenceModel
    e.getPresentation().setEnabledAndVisible(model != null && model.shouldShowOperationsActions)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(e.project, "telepresence-quit")
    // The non-null assertion relies on update enabling the action only when an API model is
    // present.
    e.getApiModel()!!.telepresenceModel.quit()
  }
}
