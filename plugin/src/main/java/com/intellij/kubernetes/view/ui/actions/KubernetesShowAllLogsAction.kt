/*
 * Action that hands its whole container list to the supplied showLogs callback in a single call.
 * It has no icon and no enabled-state logic of its own.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class KubernetesShowAllLogsAction(
		private val containers: Iterable<String>,
		private val showLogs: (Iterable<String>) -> Unit
) : DumbAwareAction(
		KubernetesBundle.message("KubernetesShowAllLogsAction.text"),
		KubernetesBundle.message("KubernetesShowAllLogsAction.description"),
		null) {

	override fun actionPerformed(e: AnActionEvent) {
		showLogs(containers)
	}

}
