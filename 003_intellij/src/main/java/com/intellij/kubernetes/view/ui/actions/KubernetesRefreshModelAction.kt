package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.ready
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * clears the cached values of the selected item, or schedules a refresh of the whole model
 */
class KubernetesRefreshModelAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = event.project!!
    val presentation = event.presentation
    val selected = getSelectedItem(event)
    presentation.isVisible = selected != null
    // Disabled until the model is ready, and while any cached value of the selection is still
    // computing.
    presentation.isEnabled = apiModel.ready && !(selected != null && getCachedValues(selected, project, apiModel)?.any { it.computing } == true)
    // The description names the selected item only when it has a presentable text; otherwise the
    // default stays.
    selected?.let { getPresentableText(it, project) }?.let { text ->
      presentation.setDescription(KubernetesBundle.messagePointer("action.Kubernetes.RefreshModel.custom.description", text))
    }
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "refresh-model")
    // Notifications are reset first so stale errors do not outlive the refresh.
    KubernetesNotificationManager.getInstance(project).reset()
    // Update hides the action without a selection, so a selected item is expected here.
    val selected = getSelectedItem(event)!!
    val cachedResources = getCachedValues(selected, project, apiModel)
    // Items with cached values clear only those; anything else refreshes the whole model.
    if (cachedResources != null) {
      cachedResources.forEach { it.clear() }
    } else {
      apiModel.scheduleRefresh()
    }
  }
}
