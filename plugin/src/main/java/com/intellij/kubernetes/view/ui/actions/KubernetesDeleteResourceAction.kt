/*
 * Removes resources by handing the event's data context to the platform delete-element provider.
 * update shows the action only when that provider can delete, and always hides it in the services
 * popup.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.ready
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys

class KubernetesDeleteResourceAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val isVisible = if (event.place == "ServicesPopup") {
      false
    }
    else {
      val delegate = event.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER)
      delegate?.canDeleteElement(event.dataContext) ?: false
    }
    event.presentation.apply {
      this.isVisible = isVisible
      // A visible action stays disabled until the API model is ready.
      isEnabled = isVisible && apiModel.ready
    }
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "remove-resources")
    val delegate = event.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER)
    // update makes the action visible only when a provider exists, so one is expected here. If
    // none is present, the assertion throws.
    delegate!!.deleteElement(event.dataContext)
  }
}
