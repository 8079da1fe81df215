/*
 * Per-container toggle labelled with the container name; its checked state is read from isLogShown
 * each time it is queried.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware

/**
 * Displays the toggle for show / hide log toggle for the given pod's container name
 */
internal class KubernetesShowLogToggleAction constructor(
		private val container: String,
		private val isLogShown: (String) -> Boolean,
		private val showLogs: (Iterable<String>) -> Unit
) : ToggleAction(
		container,
		KubernetesBundle.message("KubernetesShowLogAction.description", container),
		null), DumbAware {

	override fun isSelected(e: AnActionEvent): Boolean {
		return isLogShown(container)
	}

	/**
	 * The state argument is ignored: switching on or off both call showLogs with this container,
	 * so what unchecking does is left to the callback.
	 */
	override fun setSelected(e: AnActionEvent, state: Boolean) {
		showLogs(listOf(container))
	}

}
