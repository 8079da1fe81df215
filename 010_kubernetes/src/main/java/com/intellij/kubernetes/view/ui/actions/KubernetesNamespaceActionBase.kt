/*
 * Base class for toggle actions whose checked state and change are defined by subclasses against
 * the project's Kubernetes API model. This class resolves the model from the event's project,
 * clears notifications before each change, and enables the toggle only for a valid model.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.client.model.KubernetesApiModel
import com.intellij.kubernetes.client.model.getKubernetesApiModel
import com.intellij.kubernetes.view.notification.getKubernetesNotifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware
import org.jetbrains.annotations.Nls

internal abstract class KubernetesNamespaceActionBase constructor(
		@param:Nls(capitalization = Nls.Capitalization.Title) text: String,
		description: String
) : ToggleAction(text, description, null), DumbAware {

	override fun isSelected(e: AnActionEvent): Boolean {
		val project = e.project
		if (project != null) {
			val kubernetesApiModel = getKubernetesApiModel(project)
			if (kubernetesApiModel != null) {
				return isSelected(kubernetesApiModel)
			}
		}
		// With no project or no model, the toggle shows as unchecked.
		return false
	}

	protected abstract fun isSelected(model: KubernetesApiModel): Boolean

	override fun setSelected(e: AnActionEvent, state: Boolean) {
		val project = e.project
		if (project != null) {
			// Notifications are cleared before the subclass changes the model. The state argument
			// is ignored, so the subclass alone decides what a click does.
			getKubernetesNotifications(project).reset()
			setSelected(getKubernetesApiModel(project))
		}
	}

	protected abstract fun setSelected(model: KubernetesApiModel)

	override fun update(e: AnActionEvent) {
		val presentation = e.presentation
		val project = e.project
		// A null model counts as disabled. super.update runs afterwards so that ToggleAction can
		// still apply the checked state to the presentation.
		presentation.isEnabled = project != null && getKubernetesApiModel(project)?.valid ?: false
		super.update(e)
	}

}
