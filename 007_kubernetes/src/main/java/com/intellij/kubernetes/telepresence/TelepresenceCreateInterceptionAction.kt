/*
 * Opens the dialog that starts a telepresence interception for a Deployment, ReplicaSet or
 * StatefulSet. Candidates load under blocking modal progress, and an empty result ends with a
 * warning notification. If the user confirms the dialog, the selected object and the saved options
 * go to the telepresence model.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.common.KubernetesObject
import kotlin.text.substringAfter

@RequiresEdt
fun showCreateInterceptionDialog(apiModel: KubernetesApiModelInterface) {
  val services: List<KubernetesObject> = runWithModalProgressBlocking(
    apiModel.project,
    KubernetesBundle.message("progress.title.loading.content")
  ) {
    getServicesForInterceptionList(apiModel)
  }
  if (services.isEmpty()) {
    KubernetesNotificationManager.getInstance(apiModel.project).reportWarning(
      KubernetesBundle.message("TelepresenceInterceptionDialog.notification.content.no.services.to.intercept"))
    return
  }
  val dialog = TelepresenceInterceptionDialog(apiModel, services)
  // Cancelling or closing the dialog returns false, and nothing is launched.
  if (!dialog.showAndGet()) {
    return
  }
  val telepresenceModel = apiModel.telepresenceModel
  val item: KubernetesObject = dialog.services!!.item
  telepresenceModel.launchInterceptionCreation(item, dialog.storeAndGetSelectedOptions())
}

suspend fun getServicesForInterceptionList(apiModel: KubernetesApiModelInterface): List<KubernetesObject> {
  val services = mutableListOf<KubernetesObject>()
  services.addAll(apiModel.getResource(KubernetesEntity.Deployment).getValue())
  services.addAll(apiModel.getResource(KubernetesEntity.ReplicaSet).getValue())
  services.addAll(apiModel.getResource(KubernetesEntity.StatefulSet).getValue())
  // All three kinds are merged and then sorted by metadata name, so objects of different kinds
  // that share a name end up next to each other.
  return services.sortedBy { service -> service.metadata.name }
}

internal fun TelepresenceObject.getPortsAsString(): String? {
  // Keeps the text after the first colon, so "svc:8080" gives "8080"; with no colon the whole
  // string is returned, and a null destination gives null.
  return destination?.substringAfter(":")
}
