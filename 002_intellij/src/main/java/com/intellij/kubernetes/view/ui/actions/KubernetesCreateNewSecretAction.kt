/*
 * Opens a dialog for a new Kubernetes Secret and, if the user confirms, has the API model create
 * it. The dialog's values are read into locals and captured by a builder lambda that
 * scheduleCreate uses to produce the Secret.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.ui.secret.KubernetesCreateNewSecretDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import io.fabric8.kubernetes.api.model.SecretBuilder

internal class KubernetesCreateNewSecretAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "create-secret")

    // The dialog is prefilled with the model's current namespace and offers the namespaces the
    // model already knows.
    val dialog = KubernetesCreateNewSecretDialog(apiModel.namespace, apiModel.getKnownNamespaces())
    // Cancelling the dialog ends the action without creating anything.
    if (!dialog.showAndGet()) {
      return
    }

    val name = dialog.name
    val namespace = dialog.namespace
    val type = dialog.type
    val nonEncodedData = dialog.stringData
    val annotations = dialog.annotations

    apiModel.scheduleCreate {
      SecretBuilder()
        .withNewMetadata()
        .withName(name)
        .withNamespace(namespace)
        .withAnnotations(annotations.toMap())
        .endMetadata()
        .withType(type)
        .withStringData(nonEncodedData.toMap())
        .build()
    }
  }
}
