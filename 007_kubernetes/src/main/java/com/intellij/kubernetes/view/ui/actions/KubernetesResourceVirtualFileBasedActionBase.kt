/*
 * Base for actions that open one selected Kubernetes resource as a file; subclasses set describe
 * to true to request a described view. update enables the action only for a single selection
 * holding one selected value with a mapper available, then defers to the parent update.
 * actionPerformed resolves the project, context and that resource, and asks the actions RPC
 * service to open it under background progress.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.splitApi.actionsRpc
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch

abstract class KubernetesResourceVirtualFileBasedActionBase : KubernetesModelBasedDumbAwareAction() {

  protected open val describe: Boolean get() = false

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val project = event.project!!
    val ctx: Context = getKubernetesContext(event.dataContext)!!
    // single() throws if the selection holds zero or several resources.
    val selectedKubernetesResource = event.getSelectedKubernetesResources()!!
      .single()

    event.coroutineScope.launch {
      withBackgroundProgress(project, KubernetesBundle.message("progress.title.loading.content")) {
        actionsRpc().viewResourceInFile(project.projectId(), ctx, selectedKubernetesResource, describe)
      }
    }
  }

  override fun update(e: AnActionEvent) {
    val selectedKubernetesResources = e.getSelectedKubernetesResources()
    val resourceValue = selectedKubernetesResources?.singleOrNull()?.singleSelectedValue
    val resourceMapper = e.getSelectedKubernetesResources().getMapper()
    if (resourceValue != null && resourceMapper != null) {
      e.presentation.isEnabledAndVisible = true
      // The parent may still hide or disable the action after it was enabled here.
      super.update(e)
    } else e.presentation.isEnabledAndVisible = false
  }
}
