/*
 * Refresh action over a fixed set of cached values, each picked from the project's API model by a
 * getter lambda. Running it clears the notifications and then clears every selected value.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.client.model.KubernetesApiModel
import com.intellij.kubernetes.client.model.getKubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.KubernetesCachedValueSelfServiced
import com.intellij.kubernetes.view.notification.getKubernetesNotifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

/**
 * An action that triggers getting fresh values of [KubernetesCachedValueSelfServiced]
 */
class KubernetesRefreshCachedValuesAction(
		description: String,
		private vararg val valueGetters: KubernetesApiModel.() -> KubernetesCachedValueSelfServiced<*>) : DumbAwareAction(KubernetesBundle.message("KubernetesRefreshCachedValuesAction.text"), description, AllIcons.Actions.Refresh) {

	override fun update(e: AnActionEvent) {
		val presentation = e.presentation
		val project = e.project
		// Disabled when there is no project or model, while the model is refreshing, or while any
		// selected value is calculating. For example, with two getters and one of them
		// calculating, the action stays off.
		presentation.isEnabled = project != null && with(getKubernetesApiModel(project)) {
			this != null &&
					!refreshing &&
					valueGetters.none { it(this).calculating }
		}
	}

	override fun actionPerformed(e: AnActionEvent) {
		val project = e.project
		if (project != null) {
			getKubernetesNotifications(project).reset()
			with(getKubernetesApiModel(project)) {
				// Applies each getter to the model and clears the cached value it returns.
				valueGetters.forEach { it(this).clear() }
			}
		}
	}
}
