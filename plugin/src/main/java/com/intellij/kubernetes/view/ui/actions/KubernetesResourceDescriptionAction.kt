/*
 * Base for actions whose label names the current Kubernetes context and namespace, shown only when
 * the selection holds a plain Kubernetes file. Each subclass supplies only the bundle key. The API
 * model from getApiModel feeds both the label text in update and the visibility check.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isPlainKubernetesFile
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.psi.PsiManager
import org.jetbrains.annotations.PropertyKey

abstract class KubernetesResourceDescriptionAction : KubernetesModelBasedDumbAwareAction() {

  protected abstract fun getPropertyKey(): @PropertyKey(resourceBundle = KubernetesBundle.BUNDLE) String

  /**
   * Uses serviceIfCreated, so no provider is created here. If there is no project, or the provider
   * has not been created yet, the result is null.
   */
  override fun getApiModel(e: AnActionEvent): KubernetesApiModel? = e.project?.serviceIfCreated<KubernetesApiProvider>()?.findModel()

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    // The subclass key is formatted with two arguments in order: the current context first, then
    // the namespace.
    event.presentation.text = KubernetesBundle.message(getPropertyKey(), apiModel.currentContext, apiModel.getNamespace())
  }

  override fun isVisible(apiModel: KubernetesApiModel, event: AnActionEvent): Boolean {
    return super.isVisible(apiModel, event) && event.project != null && anyKubernetesFilesSelected(event)
  }

  private fun anyKubernetesFilesSelected(event: AnActionEvent): Boolean {
    val project = event.project ?: return false
    val virtualFiles = event.virtualFiles
    if (virtualFiles.isEmpty()) return false
    val psiManager = PsiManager.getInstance(project)
    // The sequence is lazy, so PSI lookups stop at the first plain Kubernetes file. Virtual files
    // with no PSI file are skipped.
    return virtualFiles
      .asSequence()
      .mapNotNull { psiManager.findFile(it) }
      .any { isPlainKubernetesFile(it) }
  }
}
