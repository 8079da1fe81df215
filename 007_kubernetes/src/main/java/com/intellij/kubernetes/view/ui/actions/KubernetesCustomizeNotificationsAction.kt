/*
 * Opens the notification settings page with the search already filtered to the Kubernetes
 * notification group. The filter is applied in the callback that runs after the page is built.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.ui.getKubernetesNotificationGroup
import com.intellij.notification.NotificationGroup
import com.intellij.notification.impl.NotificationsConfigurable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction

class KubernetesCustomizeNotificationsAction: DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val configurable = NotificationsConfigurable()
    ShowSettingsUtil.getInstance().editConfigurable(e.project, configurable, Runnable {
      // The search exists only once the configurable's UI is ready, and the returned runnable may
      // be null, so it is applied only when present.
      configurable.enableSearch(NotificationGroup.getGroupTitle(getKubernetesNotificationGroup().displayId))?.run()
    })
  }
}
