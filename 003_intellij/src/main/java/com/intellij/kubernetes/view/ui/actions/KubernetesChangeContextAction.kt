/*
 * Defines one switch action per Kubernetes context and a popup group that keeps one such action
 * per known context. An action switches by writing its context name into the project settings, and
 * that same stored name hides the entry once it is current. The group shows only when the provider
 * service already exists and the current file is a plain Kubernetes file. On each update it
 * rebuilds its children only when the set of contexts has changed.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.vfs.isPlainKubernetesFile
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import java.util.SortedSet

class KubernetesChangeContextAction(val currentContext: Context, private val templatePresentation: Presentation)
  : KubernetesModelBasedDumbAwareAction() {

  private val currentContextName: String get() = currentContext.name

  /**
   * Uses getServiceIfCreated, so computing the model never creates the provider service; without
   * it there is no model.
   */
  override fun getApiModel(e: AnActionEvent): KubernetesApiModel? = e.project?.getServiceIfCreated(KubernetesApiProvider::class.java)?.findModel(currentContext)

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    event.presentation.apply {
      text = KubernetesBundle.messagePointer("action.Kubernetes.ChangeContext.text", currentContextName)
      icon = templatePresentation.icon
    }
  }

  /**
   * Tying visibility to isEnabled removes the already-selected context from the popup rather than
   * showing it greyed out.
   */
  override fun isVisible(apiModel: KubernetesApiModel, event: AnActionEvent) = super.isVisible(apiModel, event) && isEnabled(apiModel, event)

  override fun isEnabled(apiModel: KubernetesApiModel, event: AnActionEvent) =
    super.isEnabled(apiModel, event)
        && KubernetesProjectSettings.getInstance(apiModel.project).contextName != currentContextName

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = apiModel.project
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "change-context")
    // Storing the name is the whole switch; from then on isEnabled is false for this action, so it
    // drops out of the popup.
    KubernetesProjectSettings.getInstance(project).contextName = currentContextName
  }

  class Group : KubernetesSmartPopupActionGroup() {

    /**
     * Synchronized so that concurrent updates cannot interleave one rebuild's removeAll and addAll
     * with another's.
     */
    @Synchronized
    private fun updateChildren(contexts: SortedSet<Context>) {
      val actionContexts = childActionsOrStubs
        .asSequence()
        .filterIsInstance<KubernetesChangeContextAction>()
        .map { it.currentContext }
        .toSortedSet()
      // Comparing sorted sets ignores order and collapses duplicates, so unchanged contexts keep
      // their existing action instances.
      if (actionContexts == contexts) return
      removeAll()
      addAll(contexts.map { KubernetesChangeContextAction(it, templatePresentation) })
    }

    override fun update(e: AnActionEvent) {
      e.presentation.apply {
        val apiProvider = e.project?.getServiceIfCreated(KubernetesApiProvider::class.java)
        isEnabledAndVisible = apiProvider != null && getPsiFile(e)?.isPlainKubernetesFile() == true
        // Returning here skips super.update; visible implies apiProvider was non-null, since
        // visibility was just set from that check.
        if (!isVisible) return
        updateChildren(apiProvider!!.getExistingContexts().toSortedSet())
      }
      super.update(e)
    }
  }

}
