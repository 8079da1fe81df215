/*
 * Builds a popup group of namespace actions that follows the model's known namespaces.
 * Construction registers the group with the parent disposable, subscribes to changes of the known
 * namespaces and fills the group once. Each refresh first resets the group to the all-namespaces
 * entry. If the model is valid, it then fetches the namespaces and, on the UI thread, appends a
 * separator and one action per namespace.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.client.model.getKubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.isNonethelessDisposed
import com.intellij.kubernetes.view.notification.getKubernetesNotifications
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

class KubernetesNamespacesActionGroup constructor(
		parentDisposable: Disposable,
		private val project: Project
) : DefaultActionGroup(null, true), DumbAware, Disposable {

	private companion object {
		private val LOG = Logger.getInstance(KubernetesNamespacesActionGroup::class.java)
	}

	init {
		Disposer.register(parentDisposable, this)

		templatePresentation.apply {
			text = KubernetesBundle.message("KubernetesNamespacesActionGroup.text")
			description = KubernetesBundle.message("KubernetesNamespacesActionGroup.description")
			icon = AllIcons.Actions.Show
		}
		getKubernetesApiModel(project).knownNamespaces.subscribe(this, this::refresh)
		refresh()
	}

	private fun refresh() {
		// Must run on the dispatch thread because it edits the group's children.
		ApplicationManager.getApplication().assertIsDispatchThread()
		refreshFixed()
		if (getKubernetesApiModel(project).valid) {
			// A failed fetch is shown as a request-error notification and is also logged.
			getKubernetesApiModel(project).knownNamespaces.getValue(
					this,
					onError = {
						getKubernetesNotifications(project).reportRequestError(it)
						LOG.error(it)
					},
					onSuccess = { namespaces ->
						invokeLater {
							// The fetch result arrives later on the UI thread, and the group may
							// have been disposed by then; in that case the rebuild is skipped.
							if (!isNonethelessDisposed(this)) {
								// Resets again so that a later result replaces the earlier
								// namespace entries instead of being added to them.
								refreshFixed()
								add(Separator())
								namespaces.forEach { add(KubernetesNamespaceAction(it)) }
							}
						}
					})
		}
	}

	/**
	 * Resets the group to contain only the action for all namespaces
	 */
	private fun refreshFixed() {
		removeAll()
		add(KubernetesAllNamespacesAction())
	}

	override fun dispose() {
	}

}
