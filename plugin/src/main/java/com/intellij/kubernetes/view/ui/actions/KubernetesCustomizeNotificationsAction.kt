/*
 * Opens the notifications settings page with its search prefilled with the Kubernetes notification
 * group's title, so that group can be found and configured. The search is applied in the callback
 * that editConfigurable runs for the shown configurable.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.ui.kubernetesNotificationGroup
import com.intellij.notification.NotificationGroup
import com.intellij.notification.impl.NotificationsConfigurable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction

/**
 * Opens notification settings where associated notification group can be enabled / disabled / configured further.
 */
class KubernetesCustomizeNotificationsAction : DumbAwareAction() {

	/**
	 * Updates for this action run on a background thread.
	 */
	override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

	override fun actionPerformed(e: AnActionEvent) {
		val configurable = NotificationsConfigurable()
		ShowSettingsUtil.getInstance()
			.editConfigurable(e.project, configurable) {
				// enableSearch may return null, in which case no search is run.
				configurable.enableSearch(
					NotificationGroup.getGroupTitle(kubernetesNotificationGroup.displayId)
				)
				?.run()
			}
	}

}
