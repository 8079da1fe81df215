/*
 * Console panel that shows log messages published on the project message bus for one API model.
 * Each handler method ignores messages whose model differs from this panel's. It forwards the rest
 * to the console with normal, error or system styling.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesLogHandler
import com.intellij.kubernetes.util.printError as consolePrintError
import com.intellij.kubernetes.util.printNormal as consolePrintNormal
import com.intellij.kubernetes.util.printSystem as consolePrintSystem
import com.intellij.openapi.Disposable

internal class KubernetesContextLogPanel(parentDisposable: Disposable, val apiModel: KubernetesApiModel)
	: KubernetesConsolePanel(parentDisposable, KubernetesColoredConsoleView(apiModel.project)) {

	//<editor-fold desc="KubernetesLogHandler subscription">
	init {
		// Connecting with this panel as the disposable ends the subscription when the panel is
		// disposed.
		apiModel.project.messageBus.connect(this).subscribe(KubernetesLogHandler.TOPIC, object : KubernetesLogHandler {

			override fun printNormal(apiModel: KubernetesApiModel, message: String) {
				// Handlers for other models' panels get the same message, so the equality check
				// keeps each console to its own model.
				if (this@KubernetesContextLogPanel.apiModel != apiModel) return
				console.consolePrintNormal(message)
			}

			override fun printError(apiModel: KubernetesApiModel, message: String) {
				if (this@KubernetesContextLogPanel.apiModel != apiModel) return
				console.consolePrintError(message)
			}

			override fun printSystem(apiModel: KubernetesApiModel, message: String) {
				if (this@KubernetesContextLogPanel.apiModel != apiModel) return
				console.consolePrintSystem(message)
			}
		})
	}
	//</editor-fold>
}
