/*
 * Offers one toggle action per Kubernetes context that sets or clears the project's selected
 * context in KubernetesProjectSettings. An action shows as selected when the stored context equals
 * its own, and toggling a selected one stores null instead. The nested Group rebuilds its children
 * from the provider's existing contexts, but only when that set has changed. The Group is shown
 * only for plain Kubernetes files.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.ide.actions.NonTrivialActionGroup
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.vfs.isPlainKubernetesFile
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Toggleable
import java.util.SortedSet

/**
 * currentContext is the context this action stands for, not necessarily the one stored in
 * settings.
 */
class KubernetesSetCurrentContextAction(private val currentContext: Context) : KubernetesModelBasedDumbAwareToggleAction() {

  override fun getApiModel(e: AnActionEvent): KubernetesApiModel? {
    val project = e.project!!
    // Looks up the model for this action's context; the lookup may return null.
    return KubernetesApiProvider.getInstance(project).findModel(currentContext)
  }

  override fun update(e: AnActionEvent) {
    super.update(e)

    with(e.presentation) {
      val currentContextName = currentContext.name
      // The label follows the selection flag already held in the presentation.
      val text = when (Toggleable.isSelected(this)) {
        true -> KubernetesBundle.messagePointer("action.Kubernetes.SetCurrentContext.selected.text", currentContextName)
        else -> KubernetesBundle.messagePointer("action.Kubernetes.SetCurrentContext.not.selected.text", currentContextName)
      }
      setText(text)
    }
  }

  override fun isSelected(apiModel: KubernetesApiModel): Boolean {
    val apiProvider = apiModel.apiProvider
    // Selected means the stored context equals this action's context.
    return with(apiProvider) { KubernetesProjectSettings.getInstance(apiProvider.project).context } == currentContext
  }

  override fun setSelected(apiModel: KubernetesApiModel) {
    val project = apiModel.project

    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "change-context")

    // Toggle: if settings hold "b" and this action is "a", "a" is stored; if they already hold
    // "a", null is stored.
    val contextToSet = if (!isSelected(apiModel)) currentContext else null
    val apiProvider = apiModel.apiProvider
    with(apiProvider) { KubernetesProjectSettings.getInstance(apiProvider.project).context = contextToSet }
  }

  internal class Group : NonTrivialActionGroup() {
    /**
     * Synchronized so that concurrent updates cannot interleave removeAll and addAll.
     */
    @Synchronized
    private fun updateChildren(contexts: SortedSet<@JvmSuppressWildcards Context>) {
      // Both sides are sorted sets, so order is ignored: children for {b, a} match contexts {a, b}
      // and no rebuild happens.
      val currentContexts = childActionsOrStubs.asSequence()
        .filterIsInstance<KubernetesSetCurrentContextAction>()
        .map(KubernetesSetCurrentContextAction::currentContext)
        .toSortedSet()
      if (currentContexts == contexts) {
        return
      }

      // On any difference, every child is replaced by a fresh action per context, in sorted order.
      removeAll()
      val actions = contexts.map(::KubernetesSetCurrentContextAction)
      addAll(actions)
    }

    override fun update(e: AnActionEvent) {
      with(e.presentation) {
        val project = e.project ?: return disable(this)
        // getServiceIfCreated does not create the provider, so the group stays hidden until
        // something else has created it.
        val apiProvider = project.getServiceIfCreated(KubernetesApiProvider::class.java) ?:
          return disable(this)
        val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return disable(this)
        isEnabledAndVisible = file.isPlainKubernetesFile(project)
        // Children are refreshed only while the group is visible.
        if (!isVisible) return

        updateChildren(apiProvider.getExistingContexts().toSortedSet())
        super.update(e)
      }
    }

    private fun disable(presentation: Presentation) {
      presentation.isEnabledAndVisible = false
    }
  }
}
