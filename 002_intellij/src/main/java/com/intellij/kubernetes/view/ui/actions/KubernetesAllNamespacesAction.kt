/*
 * Toggle action backed by the API model's all-namespaces flag; toggling logs a usage event and
 * schedules a null namespace, whatever the requested state.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.openapi.actionSystem.AnActionEvent

class KubernetesAllNamespacesAction : KubernetesModelBasedDumbAwareToggleAction() {

  override fun isSelected(e: AnActionEvent): Boolean =
    getApiModel(e)!!.isAllNamespaces

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(e.project!!, "all-namespaces")
    getApiModel(e)!!.scheduleSetNamespace(null)
  }
}
