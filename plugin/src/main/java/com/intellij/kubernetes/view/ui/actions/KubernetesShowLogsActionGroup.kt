/*
 * Builds the log menu for pod containers. The group holds a show-all action, a separator and one
 * toggle per container, all sharing the same callbacks. createShowLogAction returns a plain single
 * action instead when exactly one container is given.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAware
import com.intellij.kubernetes.KubernetesIcons

class KubernetesShowLogsActionGroup constructor(
		containers: Iterable<String>,
		isLogShown: (String) -> Boolean,
		showLogs: (Iterable<String>) -> Unit
) : DefaultActionGroup(null, true), DumbAware {

	init {
		templatePresentation.apply {
			text = KubernetesBundle.message("KubernetesShowLogsActionGroup.text")
			description = KubernetesBundle.message("KubernetesShowLogsActionGroup.description")
			icon = KubernetesIcons.ShowLogs
		}
		add(KubernetesShowAllLogsAction(containers, showLogs))
		add(Separator())
		containers.forEach { container -> add(KubernetesShowLogToggleAction(container, isLogShown, showLogs)) }
	}

}

fun createShowLogAction(containers: Collection<String>, isLogShown: (String) -> Boolean, showLogs: (Iterable<String>) -> Unit): AnAction {
	// Exactly one container yields a plain action with no popup. Zero or two or more yield the
	// group, so an empty collection gives a group holding only the show-all action and the
	// separator.
	return if (containers.size == 1) {
		KubernetesShowLogAction(containers.first(), showLogs)
	} else {
		KubernetesShowLogsActionGroup(containers, isLogShown, showLogs)
	}
}
