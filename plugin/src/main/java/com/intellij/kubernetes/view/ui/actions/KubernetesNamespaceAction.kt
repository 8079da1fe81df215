/*
 * A toggle action for one namespace: it counts as selected while the model's request namespace
 * equals its own, and selecting it passes the model and this namespace to the callback given at
 * construction.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.AnActionEvent

class KubernetesNamespaceAction(internal val namespace: String,
                                internal val onSelect: (KubernetesApiModel, String) -> Unit) :
    KubernetesModelBasedDumbAwareToggleAction() {

  override fun update(e: AnActionEvent) {
    super.update(e)
    val presentation = e.presentation
    // Text and description are filled in only when the base update has left the action visible.
    if (!presentation.isVisible) {
      return
    }
    presentation.text = namespace
    presentation.setDescription(KubernetesBundle.messagePointer("action.Kubernetes.Namespace.description", namespace))
  }

  override fun isSelected(model: KubernetesApiModel): Boolean =
    model.getNamespaceForRequest() == this.namespace

  override fun setSelected(model: KubernetesApiModel) {
    onSelect.invoke(model, namespace)
  }

}
