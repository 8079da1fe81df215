/*
 * Toggle for all namespaces: it shows as selected while model.isAllNamespaces is true, and
 * selecting it logs the usage and schedules setting the model's namespace to null.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel

class KubernetesAllNamespacesAction : KubernetesModelBasedDumbAwareToggleAction() {

  override fun isSelected(model: KubernetesApiModel): Boolean {
    return model.isAllNamespaces
  }

  override fun setSelected(model: KubernetesApiModel) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(model.project, "all-namespaces")
    model.scheduleSetNamespace(null)
  }
}
