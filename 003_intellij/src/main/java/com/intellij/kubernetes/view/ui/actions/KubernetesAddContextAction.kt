/*
 * Offers contexts that the provider reports as available but that have not been added yet. update
 * enables the action only when such contexts exist. actionPerformed passes every available context
 * to ContextConfigurable, which removes the existing ones again before showing its dialog.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.openapi.project.DumbAwareAction

class KubernetesAddContextAction  : DumbAwareAction() {

  /**
   * update runs on a background thread, so the provider lookup inside it does not run on the UI
   * thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val project = e.project
    val presentation = e.presentation
    presentation.isVisible = project != null
    // serviceIfCreated never creates the provider, so the action stays disabled until the provider
    // exists; e.g. available {a, b} minus existing {a} leaves {b}, so the action is enabled.
    presentation.isEnabled = project?.serviceIfCreated<KubernetesApiProvider>()?.let { service ->
      getAvailableContexts(service).minus(service.existingContexts).isNotEmpty()
    } ?: false
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "add-context")
    val displayName = e.presentation.text
    ContextConfigurable.editConfigurable(project, displayName, getAvailableContexts(KubernetesApiProvider.getInstance(project)))
  }

  private fun getAvailableContexts(apiProvider: KubernetesApiProvider): Set<Context> =
    apiProvider.getActualState().availableContexts
}
