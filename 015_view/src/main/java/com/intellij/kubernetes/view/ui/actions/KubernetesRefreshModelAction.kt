/*
 * Action that runs the refresh lambda supplied in the data context for the selected service-view
 * node. Its update method hides it unless both a selected item and that lambda are present, and
 * names the selection in the description when presentable text exists for it. When triggered, it
 * logs usage, resets the project's Kubernetes notifications and then runs the lambda.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys

class KubernetesRefreshModelAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = event.project!!
    with(event.presentation) {
      val selection = event.dataContext.getData(PlatformDataKeys.SELECTED_ITEM)
      if (selection == null) {
        isVisible = false
        return
      }
      val refresh = getRefreshResource(event)
      if (refresh == null) {
        isVisible = false
        return
      }
      val text = getPresentableText(selection, project)
      if (text != null) {
        setDescription(KubernetesBundle.messagePointer("action.Kubernetes.RefreshModel.custom.description", text))
        setIcon(AllIcons.Actions.Refresh)
      }
    }
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "refresh-model")
    KubernetesNotificationManager.getInstance(project).reset()
    val refresh = getRefreshResource(event)
    // The lambda is looked up again when the action runs; if it is absent by then, nothing is
    // refreshed.
    refresh?.invoke()
  }
}
