/*
 * Offers a dialog for a new Secret's name, namespace, type, annotations and data. On OK, it
 * schedules creation through the api model with a YAML writer that writes the header and then the
 * data section. Usage is logged before the dialog opens, so a cancelled dialog is still counted.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.ui.secret.KubernetesCreateNewSecretDialog
import com.intellij.openapi.actionSystem.AnActionEvent

class KubernetesCreateNewSecretAction : KubernetesModelBasedDumbAwareAction() {

	/**
	 * Leaves the action's presentation unchanged.
	 */
	override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {}

	override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
		val project = event.project!!
		KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "create-secret")

		val dialog = KubernetesCreateNewSecretDialog(apiModel.getNamespace(), apiModel.getKnownNamespaces())
		// On cancel, nothing is scheduled.
		if (!dialog.showAndGet()) {
			return
		}

		val name = dialog.name
		val namespace = dialog.namespace
		val type = dialog.type
		val nonEncodedData = dialog.stringData
		val annotations = dialog.annotations

		// The header has to be written first, because the data section is appended as the last
		// top-level key.
		apiModel.scheduleCreate { appendable ->
			appendSecretHeader(appendable, name, namespace, type, annotations)
			appendNonEncodedData(appendable, nonEncodedData)
		}

	}

}
