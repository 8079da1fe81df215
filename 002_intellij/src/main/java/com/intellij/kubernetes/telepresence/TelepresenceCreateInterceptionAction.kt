/*
 * Gathers deployments, replica sets and stateful sets under a blocking modal progress and warns
 * when none exist. Otherwise it shows the interception dialog and, on OK, hands the chosen
 * workload and options to the Telepresence model.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.common.KubernetesObject

@RequiresEdt
internal fun showCreateInterceptionDialog(apiModel: KubernetesApiModel) {
  val services = runWithModalProgressBlocking(apiModel.project, KubernetesBundle.message("progress.title.loading.content")) {
    val list = mutableListOf<KubernetesObject>()
    list.addAll(apiModel.getResource(KubernetesEntity.Deployment).getValue())
    list.addAll(apiModel.getResource(KubernetesEntity.ReplicaSet).getValue())
    list.addAll(apiModel.getResource(KubernetesEntity.StatefulSet).getValue())
    // Nulls sort first under sortedBy, so workloads without a metadata name lead the list.
    list.sortedBy { it.metadata?.name }
  }

  if (services.isEmpty()) {
    KubernetesNotificationManager.getInstance(apiModel.project)
      .reportWarning(KubernetesBundle.message("TelepresenceInterceptionDialog.notification.content.no.services.to.intercept"))
    return
  }

  val dialog = TelepresenceInterceptionDialog(apiModel, services)
  // Cancelling the dialog ends here, with no interception created.
  if (!dialog.showAndGet()) {
    return
  }

  apiModel.telepresenceModel.launchInterceptionCreation(dialog.services!!.item, dialog.storeAndGetSelectedOptions())
}

fun TelepresenceObject.getPort(): String? {
  // "localhost:8080" gives "8080"; with no colon the whole destination is returned, and a null
  // destination gives null.
  return destination?.substringAfter(":")
}
