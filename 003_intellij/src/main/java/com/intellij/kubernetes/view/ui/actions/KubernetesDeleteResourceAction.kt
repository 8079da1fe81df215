package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.getReady
import com.intellij.openapi.actionSystem.AnActionEvent

class KubernetesDeleteResourceAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    // Hidden in the services popup no matter what the provider would allow.
    val isVisible = if (event.place == "ServicesPopup") {
      false
    }
    else {
      val delegate = getDeleteElementProvider(event)
      delegate?.canDeleteElement(event.dataContext) ?: false
    }
    event.presentation.apply {
      this.isVisible = isVisible
      // Stays visible while the model is not ready, but disabled.
      isEnabled = isVisible && apiModel.getReady()
    }
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "remove-resources")
    val delegate = getDeleteElementProvider(event)
    // Relies on update having found a provider; null here throws.
    delegate!!.deleteElement(event.dataContext)
  }
}
