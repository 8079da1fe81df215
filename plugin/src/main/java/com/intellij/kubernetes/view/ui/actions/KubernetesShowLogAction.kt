/*
 * Single-container log action. It wraps the one container name in a list so it fits the same
 * showLogs callback that the multi-container actions use, and it names the container in its
 * description.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.kubernetes.KubernetesIcons

class KubernetesShowLogAction(
		private val container: String,
		private val showLogs: (Iterable<String>) -> Unit
) : DumbAwareAction(
		KubernetesBundle.message("KubernetesShowLogAction.text"),
		KubernetesBundle.message("KubernetesShowLogAction.description", container),
		KubernetesIcons.ShowLogs) {

	override fun actionPerformed(e: AnActionEvent) {
		showLogs(listOf(container))
	}

}
